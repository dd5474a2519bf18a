package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for DrugDiseaseContraindication.
public interface com_qualadex_android_fdb_model_DrugDiseaseContraindicationRealmProxyInterface {

    long realmGet$generic_drug_id();

    void realmSet$generic_drug_id(long value);

    String realmGet$disease();

    void realmSet$disease(String value);

    String realmGet$severity();

    void realmSet$severity(String value);
}
