package io.realm.internal;

// Stand-in for Realm's OsSchemaInfo: the stand-in's plain file has no native schema.
public class OsSchemaInfo {
}
