package io.realm;

import com.qualadex.android.fdb.model.RealmString;

// Stand-in for an accessor interface that Realm's annotation processor generates, for DrugSearch.
public interface com_qualadex_android_fdb_model_DrugSearchRealmProxyInterface {

    String realmGet$name();

    void realmSet$name(String value);

    boolean realmGet$is_generic();

    void realmSet$is_generic(boolean value);

    long realmGet$generic_drug_id();

    void realmSet$generic_drug_id(long value);

    RealmList<RealmString> realmGet$realm_strings();

    void realmSet$realm_strings(RealmList<RealmString> value);
}
