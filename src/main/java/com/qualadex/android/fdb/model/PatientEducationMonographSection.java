/*
 * Realm object for one leaflet section, a heading plus its body text. It has no id,
 * generic_drug_id or Api path, so it is reached through the sections list of a
 * PatientEducationMonograph rather than queried on its own. Its accessor pairs implement the Realm
 * proxy interface over the public fields.
 */
package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.com_qualadex_android_fdb_model_PatientEducationMonographSectionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * One titled section of a PatientEducationMonograph.
 */
public class PatientEducationMonographSection extends RealmObject implements com_qualadex_android_fdb_model_PatientEducationMonographSectionRealmProxyInterface {

    public String title;
    public String text;

    public PatientEducationMonographSection() {
        // Injects the Realm context only when the instance is a generated proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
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
