/* Stand-in for Google+ (Plus) people access. Not the real library. */
package com.google.android.gms.plus;

public final class Plus {

    public static final People PeopleApi = new People();

    private Plus() {
    }
}
