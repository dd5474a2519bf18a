package io.realm;

// Stand-in for an accessor interface that Realm's annotation processor generates, for PatientEducationMonographSection.
public interface com_qualadex_android_fdb_model_PatientEducationMonographSectionRealmProxyInterface {

    String realmGet$title();

    void realmSet$title(String value);

    String realmGet$text();

    void realmSet$text(String value);
}
