package com.android.bc.api;

/**
 * Out parameter of the JniAPI calls that answer with one value: the native side fills the field
 * of the value's type (through the setters or the fields directly), the caller reads it back
 * with intValue, boolValue or stringValue.
 */
public class JniRetData {
    public int mIntValue;
    public boolean mBoolValue;
    public String mStringValue;

    public int intValue() {
        return mIntValue;
    }

    public boolean boolValue() {
        return mBoolValue;
    }

    public String stringValue() {
        return mStringValue;
    }

    public void setIntValue(int value) {
        mIntValue = value;
    }

    public void setBoolValue(boolean value) {
        mBoolValue = value;
    }

    public void setStringValue(String value) {
        mStringValue = value;
    }
}
