/*
 * Realm row tying one label warning text to a generic drug, marked with the Api path
 * "label_warning_drug_links" and as a RealmModelDownloader; its accessor pairs implement the Realm
 * proxy interface over the public fields.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_LabelWarningDrugLinkRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A label warning for a generic drug (e.g. may cause drowsiness).
 */
@Api(path = "label_warning_drug_links")
public class LabelWarningDrugLink extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_LabelWarningDrugLinkRealmProxyInterface {

    /**
     * Indexed for lookups by drug but not a primary key, so one drug can own several warning rows.
     */
    @Index
    public long generic_drug_id;
    public String text;

    public LabelWarningDrugLink() {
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
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
}
