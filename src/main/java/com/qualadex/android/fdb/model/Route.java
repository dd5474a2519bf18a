/*
 * Realm row naming one route of administration, marked with the Api path "routes" and as a
 * RealmModelDownloader. GenericDrugRoute.route_id refers to its id, and its accessor pairs
 * implement the Realm proxy interface over the public fields.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_RouteRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A route of administration (e.g. oral).
 */
@Api(path = "routes")
public class Route extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_RouteRealmProxyInterface {

    /**
     * Indexed so each route_id in GenericDrug.routes can be resolved to a name by query.
     */
    @Index
    public long id;
    public String name;

    public Route() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
