/*
 * Realm row that ties a generic drug id to one counseling text. RealmModelDownloader stores these
 * rows from the counseling_messages path.
 */
package com.qualadex.android.fdb.model;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_CounselingMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Advice to give the patient who takes a generic drug.
 */
@Api(path = "counseling_messages")
public class CounselingMessage extends RealmObject implements RealmModelDownloader, com_qualadex_android_fdb_model_CounselingMessageRealmProxyInterface {

    /**
     * Indexed so that fetching the messages of one drug is a Realm index lookup rather than a
     * scan.
     */
    @Index
    public long generic_drug_id;
    public String text;

    /**
     * Realm, and the downloader that builds rows of this class, need this public no-argument
     * constructor.
     */
    public CounselingMessage() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Realm proxy interface accessors; for an unmanaged instance they simply get or set the field.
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
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
}
