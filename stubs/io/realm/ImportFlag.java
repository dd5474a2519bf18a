package io.realm;

// Stand-in for Realm's ImportFlag: the stand-in store takes no import flags.
public enum ImportFlag {
}
