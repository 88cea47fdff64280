/*
 * Lists the email attachment choices a device supports and writes the chosen one into the device's
 * EmailInfo. mItemTypes runs in parallel with mStringList and gives a code for each row. Code 3
 * exists only in this list: it is saved as attach type 1 with picture attach type 0. Code 1 is
 * saved as attach type 1 with picture attach type 1. iniData marks the row whose code matches the
 * stored settings, and a tap saves the row's code and leaves the page.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/*
 * The kind of attachment (none, picture, picture with text, video) is kept in attachType
 * */
public class EmailAttachFragment extends RemotePositionSelBaseFragment implements RemotePositionSelPage.IPositionPageDelegate {
    private static final String TAG = "EmailAttachFragment";

    private Device editDevice;
    /**
     * Attachment code for each row, at the same index as its label in mStringList.
     */
    private ArrayList<Integer> mItemTypes;

    @Override
    public void initViews() {
        super.initViews();
        this.mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        //get editDevice
        this.editDevice = this.getEditDevice();
        if (editDevice == null) {
            Log.e(TAG, "(findViews) --- editDevice is null");
            return;
        }

        if (null == this.mStringList) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }

        //title
        this.mPage.getNavigationBar().setTitle(R.string.email_attachment_page_title);

        //data source
        this.mStringList.clear();
        //attach type
        this.mItemTypes = new ArrayList<>();

        // Position of the last row added. It is pre-incremented so each optional row lands right
        // after the previous one.
        int index = 0;
        //1.no attachment
        this.mStringList.add(index, this.getResources().getString(R.string.email_attach_page_no_attach_item));
        mItemTypes.add(index, 0);

        // Without email info only the no-attachment row exists, and the page is not refreshed.
        if (null == editDevice.getDeviceRemoteManager() || null == editDevice.getDeviceRemoteManager().getEmailInfo()) {
            Log.e(TAG, "(iniData) --- editDevice.getDeviceRemoteManager() or null == editDevice.getDeviceRemoteManager().getEmailInfo()");
            return;
        }
        EmailInfo emailInfo = this.editDevice.getDeviceRemoteManager().getEmailInfo();

        //2.attach picture
        this.mStringList.add(++index, Utility.getResString(R.string.email_attach_page_attach_picture_item));
        // The plain picture row is always offered once email info exists, so index 1 is always
        // valid as the default selection.
        mItemTypes.add(index, 3);

        //3.attach picture and text information
        if (emailInfo.getIsSupportTextType()) {
            this.mStringList.add(++index, Utility.getResString(R.string.email_attach_page_attach_picture_and_text_item));
            mItemTypes.add(index, 1);
        }

        //4.attach video
        if (emailInfo.isSupportVideoAttachment()) {
            this.mStringList.add(++index, this.getResources().getString(R.string.email_attach_page_attach_video_item));
            mItemTypes.add(index, 2);
        }

        // Defaults to the picture row when no row's code matches the stored type.
        this.mSelIndex = 1;
        for (int i = 0; i < this.mItemTypes.size(); ++i) {
            // Converts the stored pair back to a row code. For example, attach type 1 with picture
            // attach type 0 becomes 3, which selects row 1 in the list no attachment, picture,
            // picture with text.
            int type = editDevice.getDeviceRemoteManager().getEmailInfo().getAttachType();
            if (type == 1) {
                //picture attachment without text is shown as the picture item
                if (editDevice.getDeviceRemoteManager().getEmailInfo().getPictureAttachType() == 0) {
                    type = 3;
                }
            }

            // Codes are unique in the list, so at most one row matches.
            if (type == this.mItemTypes.get(i)) {
                this.mSelIndex = i;
            }
        }

        //refresh page data and sel index
        this.mPage.refreshListData(this.mStringList, this.mSelIndex);
    }

    @Override
    public boolean onBackPressed() {
        this.backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void leftClick() {
        this.onBackPressed();
    }

    @Override
    public void listItemClick(View view, int position) {
        this.mPage.refreshSel(position);

        // Picture and picture-with-text rows share attach type 1 and differ only in picture attach
        // type. Other codes are stored as they are.
        if (this.mItemTypes.get(position) == 3) {
            this.editDevice.getDeviceRemoteManager().getEmailInfo().setAttachType(1);
            this.editDevice.getDeviceRemoteManager().getEmailInfo().setPictureAttachType(0);
        } else if (this.mItemTypes.get(position) == 1) {
            this.editDevice.getDeviceRemoteManager().getEmailInfo().setAttachType(1);
            this.editDevice.getDeviceRemoteManager().getEmailInfo().setPictureAttachType(1);
        } else {
            //direct setting attach type
            this.editDevice.getDeviceRemoteManager().getEmailInfo().setAttachType(this.mItemTypes.get(position));
        }
        // Leaves the page right after the choice is stored in the device's email info.
        this.leftClick();
    }
}
