// Stand-in for the Firebase Firestore client: an in-process document store shared by the whole
// process. Documents are kept by path (e.g. users/{uid}/Loans/{id}) as JSON-like maps made through
// Gson, so model objects, their nested lists and values written by update() all read back through
// toObject. Writes apply at once; their tasks complete, and snapshot listeners hear of changes, on
// the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    // Whole numbers come back as Long and others as Double, as Firestore stores them
    static final Gson gson = new GsonBuilder()
            .serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    // Sorted by path, so the documents of a collection come in document id order
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch<?>> watches = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    // Empties the store and drops its listeners; only code in this package (the tests) reaches it
    synchronized void clear() {
        documents.clear();
        watches.clear();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    // A value as Firestore would hold it: maps, lists, strings, numbers, booleans and null
    static Object toStored(Object value) {
        return gson.fromJson(gson.toJsonTree(value), Object.class);
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    // Direct children of the collection, in document id order
    synchronized Map<String, Map<String, Object>> readCollection(String collectionPath) {
        Map<String, Map<String, Object>> children = new TreeMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                children.put(path.substring(prefix.length()), entry.getValue());
            }
        }
        return children;
    }

    // Stores a new version of the document (null deletes it) and tells the listeners whose
    // results changed
    void write(String path, Map<String, Object> data) {
        List<Watch<?>> current;
        synchronized (this) {
            if (data == null) {
                documents.remove(path);
            } else {
                documents.put(path, data);
            }
            current = new ArrayList<>(watches);
        }
        for (Watch<?> watch : current) {
            watch.refresh();
        }
    }

    <T> ListenerRegistration watch(Supplier<T> snapshot, EventListener<T> listener) {
        Watch<T> watch = new Watch<>(snapshot, listener);
        synchronized (this) {
            watches.add(watch);
        }
        watch.refresh();
        return watch;
    }

    static <T> Task<T> complete(T result, Exception failure) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                source.setException(failure);
            } else {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    // One snapshot listener: it hears the first snapshot and then every one that differs from the
    // last it heard
    private final class Watch<T> implements ListenerRegistration {
        private final Supplier<T> snapshot;
        private final EventListener<T> listener;
        private T last;

        Watch(Supplier<T> snapshot, EventListener<T> listener) {
            this.snapshot = snapshot;
            this.listener = listener;
        }

        synchronized void refresh() {
            T current = snapshot.get();
            if (current.equals(last)) {
                return;
            }
            last = current;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isActive()) {
                    listener.onEvent(current, null);
                }
            });
        }

        private boolean isActive() {
            synchronized (FirebaseFirestore.this) {
                return watches.contains(this);
            }
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
        }
    }
}
