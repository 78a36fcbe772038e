/* Stand-in for Google+ Person (only its image). Not the real library. */
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Image {

        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final Image mImage;

    public Person(String imageUrl) {
        mImage = new Image(imageUrl);
    }

    public Image getImage() {
        return mImage;
    }
}
