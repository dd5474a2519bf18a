package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmProxyMediator;

// Stand-in for Realm's RealmSchema: gives the column info the mediator passes to a proxy.
public class RealmSchema {

    private final RealmProxyMediator mMediator;

    RealmSchema(RealmProxyMediator mediator) {
        mMediator = mediator;
    }

    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        return mMediator.createColumnInfo(clazz, null);
    }
}
