package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for DrugDrugInteraction.
public interface com_qualadex_android_fdb_model_DrugDrugInteractionRealmProxyInterface {

    long realmGet$generic_drug_id();

    void realmSet$generic_drug_id(long value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$severity();

    void realmSet$severity(String value);

    String realmGet$text();

    void realmSet$text(String value);
}
