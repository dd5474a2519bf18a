package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_DrugSearchRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * One term of the drug search (a generic or a brand name), built by FdbUtils.createDatabase
 * from the generic drugs. realm_strings holds every name of the drugs that give the term, so a
 * search for any of them finds it.
 */
public class DrugSearch extends RealmObject implements com_qualadex_android_fdb_model_DrugSearchRealmProxyInterface {

    @Index
    public String name;
    public boolean is_generic;
    public long generic_drug_id;
    public RealmList<RealmString> realm_strings;

    public DrugSearch() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public boolean realmGet$is_generic() {
        return is_generic;
    }

    @Override
    public void realmSet$is_generic(boolean is_generic) {
        this.is_generic = is_generic;
    }

    @Override
    public long realmGet$generic_drug_id() {
        return generic_drug_id;
    }

    @Override
    public void realmSet$generic_drug_id(long generic_drug_id) {
        this.generic_drug_id = generic_drug_id;
    }

    @Override
    public RealmList<RealmString> realmGet$realm_strings() {
        return realm_strings;
    }

    @Override
    public void realmSet$realm_strings(RealmList<RealmString> realm_strings) {
        this.realm_strings = realm_strings;
    }
}
