package com.android.bc.azlist;

import java.util.Comparator;

/**
 * Orders the rows by their sort letter, so that the rows of a letter come together.
 */
public class LettersComparator implements Comparator<AZItemEntity<String>> {

    @Override
    public int compare(AZItemEntity<String> o1, AZItemEntity<String> o2) {
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
