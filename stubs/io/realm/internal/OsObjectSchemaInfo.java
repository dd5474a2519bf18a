package io.realm.internal;

// Stand-in for Realm's OsObjectSchemaInfo: the stand-in's plain file has no native schema.
public class OsObjectSchemaInfo {
}
