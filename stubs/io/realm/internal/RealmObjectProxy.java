package io.realm.internal;

import io.realm.RealmModel;

// Stand-in for Realm's RealmObjectProxy: marks the managed kind of a model (the objects the
// stand-in store keeps).
public interface RealmObjectProxy {

    // The stand-in's proxies take nothing from the object context.
    default void realm$injectObjectContext() {
    }

    final class CacheData<E extends RealmModel> {
    }
}
