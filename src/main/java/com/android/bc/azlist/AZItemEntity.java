package com.android.bc.azlist;

/**
 * One row of the A-Z list: its value (a country name), its code and the letter it is sorted and
 * grouped under.
 */
public class AZItemEntity<T> {
    private T mValue;
    private String mCode;
    private String mSortLetters;

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getSortLetters() {
        return mSortLetters;
    }

    public void setSortLetters(String sortLetters) {
        mSortLetters = sortLetters;
    }
}
