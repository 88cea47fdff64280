package com.android.bc.remoteConfig;

/**
 * Common base of the row models that RemoteSectionListViewAdapter keeps in its ordered map.
 */
public class BaseAdapterItemData {
}
