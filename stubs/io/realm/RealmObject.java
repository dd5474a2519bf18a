package io.realm;

// Stand-in for Realm's RealmObject: the base of the models the stand-in store keeps.
public abstract class RealmObject implements RealmModel {

    // False only for the empty object findFirstAsync gives when nothing matches.
    transient boolean mValid = true;

    // The stand-in's asynchronous queries finish before they return.
    public final boolean isLoaded() {
        return true;
    }

    public final boolean isValid() {
        return mValid;
    }
}
