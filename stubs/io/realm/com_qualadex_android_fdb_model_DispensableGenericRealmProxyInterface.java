package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for DispensableGeneric.
public interface com_qualadex_android_fdb_model_DispensableGenericRealmProxyInterface {

    long realmGet$generic_drug_id();

    void realmSet$generic_drug_id(long value);

    long realmGet$route_id();

    void realmSet$route_id(long value);

    String realmGet$name();

    void realmSet$name(String value);
}
