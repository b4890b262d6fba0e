// Stand-in for Firebase's FirebaseInstanceId: the push token is made once here, not by Google's push service.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        // Never null here; Firebase may return null before a token exists.
        return token;
    }
}
