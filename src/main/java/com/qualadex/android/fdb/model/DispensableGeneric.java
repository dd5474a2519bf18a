/*
 * Realm row for one dispensable form, keyed by both a generic drug id and a route id. The rows
 * come from the dispensable_generics path through RealmModelDownloader.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_DispensableGenericRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A form a generic drug is dispensed in (strength and dosage form) on one route.
 */
@Api(path = "dispensable_generics")
public class DispensableGeneric extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_DispensableGenericRealmProxyInterface {

    /**
     * Only the drug id is indexed. Queries that filter on route_id alone scan every row.
     */
    @Index
    public long generic_drug_id;
    public long route_id;
    public String name;

    /**
     * A public no-argument constructor is needed so that Realm and the downloader can create
     * instances.
     */
    public DispensableGeneric() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors required by the Realm proxy interface; an unmanaged instance reads and writes the
     * public fields through them unchanged.
     */
    @Override
    public long realmGet$generic_drug_id() {
        return generic_drug_id;
    }

    @Override
    public void realmSet$generic_drug_id(long generic_drug_id) {
        this.generic_drug_id = generic_drug_id;
    }

    @Override
    public long realmGet$route_id() {
        return route_id;
    }

    @Override
    public void realmSet$route_id(long route_id) {
        this.route_id = route_id;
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
