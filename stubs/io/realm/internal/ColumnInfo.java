package io.realm.internal;

// Stand-in for Realm's ColumnInfo: the stand-in store finds fields by name, so it holds nothing.
public abstract class ColumnInfo {
}
