package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for GenericDrugRoute.
public interface com_qualadex_android_fdb_model_GenericDrugRouteRealmProxyInterface {

    long realmGet$route_id();

    void realmSet$route_id(long value);
}
