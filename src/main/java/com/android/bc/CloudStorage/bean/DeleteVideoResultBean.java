package com.android.bc.CloudStorage.bean;

import java.util.List;

/**
 * The answer to deleting cloud videos: one result for each id asked for (code 0 = deleted).
 */
public class DeleteVideoResultBean {
    public List<DeleteVideoResultItem> videos;

    public static class DeleteVideoResultItem {
        public long id;
        public int code;
    }
}
