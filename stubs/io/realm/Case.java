package io.realm;

// Stand-in for Realm's Case: the one casing the callers use for string queries.
public enum Case {
    INSENSITIVE
}
