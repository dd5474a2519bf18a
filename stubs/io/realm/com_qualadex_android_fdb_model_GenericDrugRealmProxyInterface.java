/*
 * Declares a getter and setter for each of four GenericDrug fields.
 */
package io.realm;

import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.RealmString;

// Stand-in for an accessor interface that Realm's annotation processor generates, for GenericDrug.
public interface com_qualadex_android_fdb_model_GenericDrugRealmProxyInterface {

    long realmGet$id();

    void realmSet$id(long value);

    RealmList<RealmString> realmGet$genericNames();

    void realmSet$genericNames(RealmList<RealmString> value);

    RealmList<RealmString> realmGet$brandNames();

    void realmSet$brandNames(RealmList<RealmString> value);

    RealmList<GenericDrugRoute> realmGet$routes();

    void realmSet$routes(RealmList<GenericDrugRoute> value);
}
