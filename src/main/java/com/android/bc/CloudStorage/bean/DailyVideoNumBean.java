/*
 * Wraps a list of items, each pairing an index with a total count.
 */
package com.android.bc.CloudStorage.bean;

import java.util.List;

public class DailyVideoNumBean {

    public List<DailyVideoNumItem> videos;

    public class DailyVideoNumItem {

        public int total;
        public int index;
    }
}
