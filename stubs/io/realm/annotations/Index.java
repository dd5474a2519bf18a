package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

// Stand-in for Realm's @Index: a search hint, which the stand-in store does not need.
@Target(ElementType.FIELD)
public @interface Index {
}
