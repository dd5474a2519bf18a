package io.realm.internal;

// Stand-in for Realm's Row: the stand-in store keeps objects, not native rows.
public interface Row {
}
