package io.realm;

import android.content.Context;
import android.util.JsonReader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for Realm (its native library does not load on a JVM): an instance holds the objects of
// its configuration's file in memory, one list per model class, as the managed proxies the module's
// mediator makes. Opening reads the file (first copying the configuration's asset file to it when
// it is missing); each transaction writes it back. The file is JSON: {"ClassName": [{...}, ...]},
// an object's RealmList and RealmObject fields saved inside it.
public class Realm extends BaseRealm {

    static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final RealmConfiguration mConfiguration;
    private final Gson mGson;
    private final Map<Class<? extends RealmModel>, List<RealmModel>> mTables = new LinkedHashMap<>();

    private Realm(RealmConfiguration configuration) {
        mConfiguration = configuration;
        GsonBuilder builder = new GsonBuilder();
        for (Class<? extends RealmModel> clazz : configuration.mMediator.getModelClasses()) {
            builder.registerTypeAdapter(clazz, (InstanceCreator<RealmModel>) type -> newObject(clazz));
        }
        mGson = builder.create();
        read();
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(sDefaultConfiguration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    // A transaction that throws is cancelled: the objects are read again from the file.
    public void executeTransaction(Transaction transaction) {
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            read();
            throw e;
        }
        write();
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return mConfiguration.mMediator.copyOrUpdate(this, object, false, new HashMap<>(), Collections.emptySet());
    }

    public void insert(Collection<? extends RealmModel> objects) {
        mConfiguration.mMediator.insert(this, objects);
    }

    public void deleteAll() {
        mTables.clear();
    }

    // Nothing stays open: the file is read on opening and written by each transaction.
    public void close() {
    }

    RealmSchema getSchema() {
        return new RealmSchema(mConfiguration.mMediator);
    }

    // An empty managed object, made by the module's mediator.
    <E extends RealmModel> E newObject(Class<E> clazz) {
        return mConfiguration.mMediator.newInstance(clazz, this, null, null, false, Collections.emptyList());
    }

    List<RealmModel> table(Class<? extends RealmModel> clazz) {
        return mTables.computeIfAbsent(clazz, key -> new ArrayList<>());
    }

    // Adds a managed copy of the object (and of the objects it holds) to its class's list.
    <E extends RealmModel> E copy(E object) {
        return add(mGson.toJsonTree(object), modelClass(object));
    }

    <E extends RealmModel> E add(String json, Class<E> clazz) {
        return add(JsonParser.parseString(json), clazz);
    }

    <E extends RealmModel> E add(JsonReader reader, Class<E> clazz) throws IOException {
        return add(parse(reader), clazz);
    }

    private <E extends RealmModel> E add(JsonElement json, Class<E> clazz) {
        E object = mGson.fromJson(json, clazz);
        table(clazz).add(object);
        return object;
    }

    // An unmanaged copy: a plain model object outside the store.
    static <E extends RealmModel> E detach(E object) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(object), modelClass(object));
    }

    @SuppressWarnings("unchecked")
    private static <E> Class<E> modelClass(E object) {
        Class<?> clazz = object.getClass();
        return (Class<E>) (object instanceof RealmObjectProxy ? clazz.getSuperclass() : clazz);
    }

    private static JsonElement parse(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                JsonArray array = new JsonArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.add(parse(reader));
                }
                reader.endArray();
                return array;
            case BEGIN_OBJECT:
                JsonObject object = new JsonObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    object.add(reader.nextName(), parse(reader));
                }
                reader.endObject();
                return object;
            case BOOLEAN:
                return new JsonPrimitive(reader.nextBoolean());
            case NULL:
                reader.nextNull();
                return JsonNull.INSTANCE;
            default:
                // Gson reads a number field from its text as well.
                return new JsonPrimitive(reader.nextString());
        }
    }

    private void read() {
        mTables.clear();
        try {
            if (!mConfiguration.mFile.exists() && mConfiguration.mAssetFile != null) {
                try (InputStream in = sContext.getAssets().open(mConfiguration.mAssetFile)) {
                    Files.copy(in, mConfiguration.mFile.toPath());
                }
            }
            if (!mConfiguration.mFile.exists()) {
                return;
            }
            JsonObject root;
            try (Reader reader = Files.newBufferedReader(mConfiguration.mFile.toPath())) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            for (Class<? extends RealmModel> clazz : mConfiguration.mMediator.getModelClasses()) {
                JsonArray rows = root.getAsJsonArray(clazz.getSimpleName());
                if (rows != null) {
                    for (JsonElement row : rows) {
                        add(row, clazz);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write() {
        JsonObject root = new JsonObject();
        for (Map.Entry<Class<? extends RealmModel>, List<RealmModel>> table : mTables.entrySet()) {
            root.add(table.getKey().getSimpleName(), mGson.toJsonTree(table.getValue()));
        }
        try (Writer writer = Files.newBufferedWriter(mConfiguration.mFile.toPath())) {
            mGson.toJson(root, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public interface Transaction {

        void execute(Realm realm);
    }
}
