/* Stand-in for a Realtime Database reference (see FirebaseDatabase.java): a path into the in-memory tree. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> segments = new ArrayList<>(Arrays.asList(path));
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new DatabaseReference(database, segments.toArray(new String[0]));
    }

    public void setValue(Object value, CompletionListener listener) {
        // The timestamp here is this process's clock at the call, whereas the real SDK has the
        // server fill in ServerValue.TIMESTAMP.
        DatabaseError error = write(resolve(value, System.currentTimeMillis()));
        onMain(() -> listener.onComplete(error, this));
    }

    public Task<Void> removeValue() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        DatabaseError error = write(null);
        onMain(() -> {
            if (error == null) {
                source.setResult(null);
            } else {
                source.setException(error.toException());
            }
        });
        return source.getTask();
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database.root) {
            value = read();
        }
        DataSnapshot snapshot = new DataSnapshot(value);
        onMain(() -> listener.onDataChange(snapshot));
    }

    /**
     * The real SDK returns whole numbers as Long and gives an independent snapshot; here values
     * come back as they were stored, and a map is the live node of the shared tree.
     */
    private Object read() {
        Object node = database.root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private DatabaseError write(Object value) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return new DatabaseError("Permission denied");
        }
        synchronized (database.root) {
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    if (value == null) {
                        return null;
                    }
                    next = new HashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            String key = path[path.length - 1];
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
        }
        return null;
    }

    /** Copies maps and replaces ServerValue.TIMESTAMP with the write time in milliseconds. */
    private static Object resolve(Object value, long now) {
        if (value == ServerValue.TIMESTAMP) {
            return now;
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), resolve(entry.getValue(), now));
            }
            return copy;
        }
        return value;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
