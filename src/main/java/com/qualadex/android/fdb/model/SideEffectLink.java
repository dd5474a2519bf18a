/*
 * Realm row tying one named side effect and its frequency to a generic drug, marked with the Api
 * path "side_effect_links" and as a RealmModelDownloader; its accessor pairs implement the Realm
 * proxy interface over the public fields.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_SideEffectLinkRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A side effect of a generic drug and how often it occurs (e.g. common, rare).
 */
@Api(path = "side_effect_links")
public class SideEffectLink extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_SideEffectLinkRealmProxyInterface {

    /**
     * Indexed for lookups by drug but not a primary key, so one drug has one row per side effect.
     */
    @Index
    public long generic_drug_id;
    public String name;
    /**
     * Free text rather than a fixed set, so any frequency label in the data is stored as given.
     */
    public String frequency;

    public SideEffectLink() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$frequency() {
        return frequency;
    }

    @Override
    public void realmSet$frequency(String frequency) {
        this.frequency = frequency;
    }
}
