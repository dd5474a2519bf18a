package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

// Stand-in for Realm's RealmQuery: filters the objects of one class in the stand-in store by their
// public fields. A field name may be a path through links and lists ("realm_strings.value"); a
// condition holds when any value on the path matches.
public class RealmQuery<E extends RealmModel> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Predicate<RealmModel>> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    // Numbers match by value, whatever their boxed type.
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return where(fieldName, fieldValue -> fieldValue instanceof Number && value instanceof Number
                ? ((Number) fieldValue).longValue() == ((Number) value).longValue()
                : Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        String lowerValue = value.toLowerCase(Locale.ROOT);
        return where(fieldName, fieldValue -> fieldValue != null && fieldValue.toString().toLowerCase(Locale.ROOT).contains(lowerValue));
    }

    public long count() {
        return findAll().size();
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    // Loaded at once. Without a match it gives an empty object whose isValid() is false.
    public E findFirstAsync() {
        E first = findFirst();
        if (first == null) {
            first = mRealm.newObject(mClass);
            ((RealmObject) first).mValid = false;
        }
        return first;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmModel object : mRealm.table(mClass)) {
            if (mConditions.stream().allMatch(condition -> condition.test(object))) {
                results.add(mClass.cast(object));
            }
        }
        return results;
    }

    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        mConditions.add(object -> {
            List<Object> values = new ArrayList<>();
            collect(object, path, 0, values);
            return values.stream().anyMatch(test);
        });
        return this;
    }

    private static void collect(Object value, String[] path, int index, List<Object> values) {
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                collect(element, path, index, values);
            }
        } else if (index == path.length || value == null) {
            values.add(value);
        } else {
            collect(field(value, path[index]), path, index + 1, values);
        }
    }

    static Object field(Object object, String name) {
        try {
            return object.getClass().getField(name).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + name, e);
        }
    }
}
