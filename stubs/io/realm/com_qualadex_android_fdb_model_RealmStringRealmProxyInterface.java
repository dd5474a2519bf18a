package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for RealmString.
public interface com_qualadex_android_fdb_model_RealmStringRealmProxyInterface {

    String realmGet$value();

    void realmSet$value(String value);
}
