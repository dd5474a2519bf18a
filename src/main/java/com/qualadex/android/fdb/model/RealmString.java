/*
 * Wraps one string as a Realm object so strings can be kept in Realm lists and queried by value.
 */
package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.com_qualadex_android_fdb_model_RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * For primitive strings in a realm list
 */
public class RealmString extends RealmObject implements com_qualadex_android_fdb_model_RealmStringRealmProxyInterface {

    /**
     * Indexed to speed up queries on value.
     */
    @Index
    public String value;

    /**
     * Realm requires this no-arg constructor; a generated proxy first gets its managed context
     * injected.
     */
    public RealmString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets value through the setter so a proxy's override stores it.
     */
    public RealmString(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(value);
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
