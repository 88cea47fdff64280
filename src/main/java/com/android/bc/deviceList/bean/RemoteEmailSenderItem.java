/*
 * Holds the fixed text of one email settings row, reports its layout id, and builds a
 * RemoteEmailSenderHolder only when asked for that same layout. All values are set once in the
 * constructor, and the holder reads them through the getters.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteEmailSenderHolder;

/**
 * Email settings row: a title (sender or recipient) with up to three lines under it (the
 * addresses). A tap is reported with the tag.
 */
public class RemoteEmailSenderItem implements Viewable {
    private final String tag;
    private final String title;
    private final String subTitle1;
    private final String subTitle2;
    private final String subTitle3;
    private boolean bottomLineFill;

    public RemoteEmailSenderItem(String tag, String title, String subTitle1, String subTitle2, String subTitle3, boolean bottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.subTitle1 = subTitle1;
        this.subTitle2 = subTitle2;
        this.subTitle3 = subTitle3;
        this.bottomLineFill = bottomLineFill;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_email_sender_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        // Returns null for any other layout id, which tells the caller that this item type does
        // not match.
        return layoutID() == layoutID ? new RemoteEmailSenderHolder(v) : null;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    /**
     * This getter spells Subtitle with a lower-case t, unlike the other two, and callers must use
     * that spelling.
     */
    public String getSubtitle3() {
        return subTitle3;
    }
}
