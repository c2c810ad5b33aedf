/* Stand-in for Firebase instance id (com.google.firebase:firebase-iid): no push service here, so
 * the token is an id generated once per process. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null and never refreshed, unlike the library's token.
     */
    public String getToken() {
        return id;
    }
}
