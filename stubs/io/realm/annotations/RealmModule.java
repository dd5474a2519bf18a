package io.realm.annotations;

// Stand-in for Realm's @RealmModule: RealmConfiguration.Builder.modules finds the module's
// mediator by name (io.realm.<Module>Mediator), which lists the classes.
public @interface RealmModule {

    Class<?>[] classes() default {};
}
