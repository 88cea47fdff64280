package com.android.bc.sdkdata;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the SDK data beans: they can be serialized into a Bundle or Intent and cloned, so a
 * screen edits a copy and compares it with the stored one: two beans of one class are equal when
 * the fields their classes declare are (arrays element by element, lists by their items' equals).
 */
public class BCCmpSerializableObject implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o != null && o.getClass() == getClass()
                && Arrays.deepEquals(fieldValues(), ((BCCmpSerializableObject) o).fieldValues());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(fieldValues());
    }

    /** The values of the instance fields declared from the bean's class up to this one. */
    private Object[] fieldValues() {
        List<Object> values = new ArrayList<>();
        for (Class<?> c = getClass(); c != BCCmpSerializableObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    values.add(field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values.toArray();
    }
}
