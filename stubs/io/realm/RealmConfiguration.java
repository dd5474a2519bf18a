package io.realm;

import io.realm.internal.RealmProxyMediator;

import java.io.File;

// Stand-in for Realm's RealmConfiguration: the file (under the files dir given to Realm.init), the
// asset that seeds it, and the mediator of the module it holds.
public class RealmConfiguration {

    final File mFile;
    final String mAssetFile;
    final RealmProxyMediator mMediator;

    private RealmConfiguration(Builder builder) {
        mFile = new File(Realm.sContext.getFilesDir(), builder.mName);
        mAssetFile = builder.mAssetFile;
        mMediator = builder.mMediator;
    }

    public static class Builder {

        private String mName = "default.realm";
        private String mAssetFile;
        private RealmProxyMediator mMediator;

        public Builder name(String name) {
            mName = name;
            return this;
        }

        // Copied to the file when the file does not exist yet.
        public Builder assetFile(String assetFile) {
            mAssetFile = assetFile;
            return this;
        }

        // The stand-in's plain file has no schema to migrate.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder modules(Object module) {
            try {
                mMediator = (RealmProxyMediator) Class.forName("io.realm." + module.getClass().getSimpleName() + "Mediator")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No mediator for module " + module, e);
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
