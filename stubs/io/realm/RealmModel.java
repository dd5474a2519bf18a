package io.realm;

// Stand-in for Realm's RealmModel: the marker of a class the stand-in store keeps.
public interface RealmModel {
}
