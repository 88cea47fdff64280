/*
 * Model for a plain list row with title and description, plus a delegate that receives row taps.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Model;

public class RemoteListNormalModel extends RemoteListAbstractModel {
    private String mDescription;
    private RemoteListNormalModelDelegate mDelegate;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Fixes the holder type to REMOTE_NORMAL_HOLDER, so the list binds this model to a normal row.
     */
    public RemoteListNormalModel(String title,
                                 String description,
                                 boolean isBottomItem,
                                 RemoteListNormalModelDelegate delegate) {
        setHolderType(REMOTE_NORMAL_HOLDER);
        setTitle(title);
        mDescription = description;
        mDelegate = delegate;
        setIsBottomItem(isBottomItem);
    }

    public RemoteListNormalModelDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(RemoteListNormalModelDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * RemoteNormalHolder calls onItemClick when the row is tapped, and skips the call when the
     * delegate is null.
     */
    public interface RemoteListNormalModelDelegate {
        void onItemClick();
    }

}
