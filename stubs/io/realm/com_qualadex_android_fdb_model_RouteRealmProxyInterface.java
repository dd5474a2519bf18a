package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for Route.
public interface com_qualadex_android_fdb_model_RouteRealmProxyInterface {

    long realmGet$id();

    void realmSet$id(long value);

    String realmGet$name();

    void realmSet$name(String value);
}
