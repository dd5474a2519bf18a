/*
 * Realm-stored generic drug, marked with the Api path "generic_drugs" and as a
 * RealmModelDownloader, whose id the other drug rows carry as generic_drug_id. The
 * realmGet$/realmSet$ pairs implement the Realm proxy interface; on an unmanaged instance they
 * read and write the public fields.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_GenericDrugRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A generic drug with its generic and brand names and its routes. The other drug tables point
 * at it by generic_drug_id.
 */
@Api(path = "generic_drugs")
public class GenericDrug extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_GenericDrugRealmProxyInterface {

    /**
     * Indexed so lookups from a generic_drug_id or from DrugSearch run on the index; it is not a
     * primary key, so uniqueness is not enforced here.
     */
    @Index
    public long id;
    public RealmList<RealmString> genericNames;
    public RealmList<RealmString> brandNames;
    /**
     * Each entry holds only a route_id, so getting a route's name takes a separate Route lookup by
     * id.
     */
    public RealmList<GenericDrugRoute> routes;

    public GenericDrug() {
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
    public RealmList<RealmString> realmGet$genericNames() {
        return genericNames;
    }

    @Override
    public void realmSet$genericNames(RealmList<RealmString> genericNames) {
        this.genericNames = genericNames;
    }

    @Override
    public RealmList<RealmString> realmGet$brandNames() {
        return brandNames;
    }

    @Override
    public void realmSet$brandNames(RealmList<RealmString> brandNames) {
        this.brandNames = brandNames;
    }

    @Override
    public RealmList<GenericDrugRoute> realmGet$routes() {
        return routes;
    }

    @Override
    public void realmSet$routes(RealmList<GenericDrugRoute> routes) {
        this.routes = routes;
    }
}
