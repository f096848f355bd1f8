// Stand-in for a Firestore query over one collection of the local store: equality filters and
// ordering. As in Firestore, orderBy leaves out documents that lack the field, values order as
// null < booleans < numbers < strings, and ties go by document id in the direction of the last
// orderBy.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs queries by scanning one collection in memory and needs no composite index, where Firestore
 * requires one for an equality filter combined with orderBy on another field.
 */
public class Query {
    final FirebaseFirestore db;
    final String collectionPath;
    // Each filter is {field, value}; each order is {field, Direction}
    private final List<Object[]> filters;
    private final List<Object[]> orders;

    Query(FirebaseFirestore db, String collectionPath, List<Object[]> filters, List<Object[]> orders) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> moreFilters = new ArrayList<>(filters);
        moreFilters.add(new Object[]{field, FirebaseFirestore.toStored(value)});
        return new Query(db, collectionPath, moreFilters, orders);
    }

    public Query orderBy(String field) {
        return orderBy(field, Query.Direction.ASCENDING);
    }

    public Query orderBy(String field, Query.Direction direction) {
        List<Object[]> moreOrders = new ArrayList<>(orders);
        moreOrders.add(new Object[]{field, direction});
        return new Query(db, collectionPath, filters, moreOrders);
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.complete(snapshot(), null);
    }

    /**
     * The source is ignored, whereas Firestore's CACHE reads return only locally cached documents.
     */
    public Task<QuerySnapshot> get(Source source) {
        return get();
    }

    // The listener hears the results now and after every change to them
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return db.watch(this::snapshot, listener);
    }

    private QuerySnapshot snapshot() {
        List<QueryDocumentSnapshot> results = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : db.readCollection(collectionPath).entrySet()) {
            if (matches(document.getValue())) {
                results.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
            }
        }
        results.sort((first, second) -> {
            for (Object[] order : orders) {
                String field = (String) order[0];
                int result = compareValues(first.data.get(field), second.data.get(field));
                if (result != 0) {
                    return order[1] == Query.Direction.DESCENDING ? -result : result;
                }
            }
            int byId = first.getId().compareTo(second.getId());
            return !orders.isEmpty() && orders.get(orders.size() - 1)[1] == Query.Direction.DESCENDING ? -byId : byId;
        });
        return new QuerySnapshot(results);
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            String field = (String) filter[0];
            if (!data.containsKey(field) || !equalValues(data.get(field), filter[1])) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!data.containsKey((String) order[0])) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalValues(Object first, Object second) {
        if (first instanceof Number && second instanceof Number) {
            return ((Number) first).doubleValue() == ((Number) second).doubleValue();
        }
        return Objects.equals(first, second);
    }

    private static int compareValues(Object first, Object second) {
        int rankOrder = Integer.compare(rank(first), rank(second));
        if (rankOrder != 0) {
            return rankOrder;
        }
        if (first instanceof Boolean) {
            return ((Boolean) first).compareTo((Boolean) second);
        }
        if (first instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        if (first instanceof String) {
            return ((String) first).compareTo((String) second);
        }
        // Lists, maps and other types tie here, leaving the document id to decide, whereas
        // Firestore orders them by type and content.
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    public enum Direction {
        ASCENDING,
        DESCENDING
    }
}
