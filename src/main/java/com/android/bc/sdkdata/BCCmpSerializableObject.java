package com.android.bc.sdkdata;

import java.io.Serializable;

/**
 * Base of the SDK data beans: they can be serialized into a Bundle or Intent and cloned, so a
 * screen edits a copy and compares it with the stored one.
 */
public class BCCmpSerializableObject implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
