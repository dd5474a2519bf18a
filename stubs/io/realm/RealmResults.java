package io.realm;

import java.util.ArrayList;
import java.util.Comparator;

// Stand-in for Realm's RealmResults: the objects a query found, in store order.
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    // A new result list, ascending by the field's natural order.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        sorted.sort(Comparator.comparing(object -> (Comparable) RealmQuery.field(object, fieldName)));
        return sorted;
    }
}
