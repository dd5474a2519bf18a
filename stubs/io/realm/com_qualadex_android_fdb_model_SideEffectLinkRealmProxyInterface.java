package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for SideEffectLink.
public interface com_qualadex_android_fdb_model_SideEffectLinkRealmProxyInterface {

    long realmGet$generic_drug_id();

    void realmSet$generic_drug_id(long value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$frequency();

    void realmSet$frequency(String value);
}
