/* Stand-in for the Realtime Database's server values (see FirebaseDatabase.java): TIMESTAMP is stored as the write time in milliseconds. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
