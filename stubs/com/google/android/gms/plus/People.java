/* Stand-in for Google+ People API. Not the real library. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows only the signed-in player, whose avatar address is read from the system property
 * {@code hexa4096.avatar}. Without it, no one is found.
 */
public class People {

    public static class LoadPeopleResult {

        private final PersonBuffer mBuffer;

        LoadPeopleResult(PersonBuffer buffer) {
            mBuffer = buffer;
        }

        public PersonBuffer getPersonBuffer() {
            return mBuffer;
        }
    }

    public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
        List<Person> people = new ArrayList<>();
        String avatar = System.getProperty("hexa4096.avatar");
        if (avatar != null) {
            people.add(new Person(avatar));
        }
        return new PendingResult<>(new LoadPeopleResult(new PersonBuffer(people)));
    }
}
