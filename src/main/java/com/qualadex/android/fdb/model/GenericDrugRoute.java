package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.com_qualadex_android_fdb_model_GenericDrugRouteRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A route a generic drug is given by, held in GenericDrug.routes. route_id is a Route id.
 */
public class GenericDrugRoute extends RealmObject implements com_qualadex_android_fdb_model_GenericDrugRouteRealmProxyInterface {

    public long route_id;

    public GenericDrugRoute() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$route_id() {
        return route_id;
    }

    @Override
    public void realmSet$route_id(long route_id) {
        this.route_id = route_id;
    }
}
