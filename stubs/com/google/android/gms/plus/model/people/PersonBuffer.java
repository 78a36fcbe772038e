/* Stand-in for Google+ PersonBuffer. Not the real library. */
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {

    private final List<Person> mPeople;

    public PersonBuffer(List<Person> people) {
        mPeople = people;
    }

    public int getCount() {
        return mPeople.size();
    }

    public Person get(int position) {
        return mPeople.get(position);
    }

    /** Lets go of the people; the buffer is empty afterwards. */
    public void release() {
        mPeople.clear();
    }
}
