package io.realm;

import java.util.ArrayList;

// Stand-in for Realm's RealmList: a plain list, saved inside the object that holds it.
public class RealmList<E> extends ArrayList<E> {
}
