package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for PrecautionsPregnancy.
public interface com_qualadex_android_fdb_model_PrecautionsPregnancyRealmProxyInterface {

    long realmGet$generic_drug_id();

    void realmSet$generic_drug_id(long value);

    String realmGet$text();

    void realmSet$text(String value);
}
