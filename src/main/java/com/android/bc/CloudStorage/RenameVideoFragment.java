/*
 * Edit screen for renaming one cloud video. getValidContentToFillIn reads the file id and current
 * name from the fragment arguments, and onSave sends the new name with that id through
 * ModifyUserVideoInfoRequest. TaskCallback handles the reply: when the id matches, it writes the
 * new title into the list from CloudVideoListFetcher and goes back; otherwise it shows an error.
 * mFileId is filled only by getValidContentToFillIn, so that method must run before onSave.
 */
package com.android.bc.CloudStorage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.CloudStorage.bean.RenameVideoResultBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.ModifyUserVideoInfoRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BaseEditFragment;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.List;

public class RenameVideoFragment extends BaseEditFragment {
    public static final String FILE_ID = "FILE_ID";
    public static final String VIDEO_NAME = "VIDEO_NAME";
    private ModifyUserVideoInfoRequest mModifyUserVideoInfoRequest;
    private TaskCallback mTaskCallback;
    private long mFileId;
    private CloudVideoListFetcher mCloudVideoListFetcher;

    @Override
    protected void onSave(String saveContent) {
        // Blank names are rejected locally, and no request is sent.
        if (null == saveContent || TextUtils.isEmpty(saveContent)) {
            Log.e(getClass().getName(), "(onSave) --- saveContent is null");
            showFailed(R.string.common_name_can_not_be_blank);
            return;
        }
        // Turns the navigation progress on; the success branch and onSaveFailed both turn it off
        // again.
        setNavProgress(true);

        if (null == mTaskCallback) {
            mTaskCallback = new TaskCallback();
        }

        // The request object is built once and reused; later saves only replace its name and id.
        if (null == mModifyUserVideoInfoRequest) {
            mModifyUserVideoInfoRequest = new ModifyUserVideoInfoRequest(mTaskCallback, saveContent, mFileId);
        } else {
            mModifyUserVideoInfoRequest.setParams(saveContent, mFileId);
        }


        mModifyUserVideoInfoRequest.sendRequestAsync();

    }

    @Override
    protected String getEditHintStr() {
        return Utility.getResString(R.string.sidebar_cloud_video_edit_page_name_placeholder);
    }

    @Override
    protected String getEditTitleStr() {
        return Utility.getResString(R.string.sidebar_cloud_video_edit_page_name_label);
    }

    @Override
    protected String getValidContentToFillIn() {
        String videoName = "";
        // Any exception while reading arguments is swallowed and the empty default is returned. A
        // bundle without VIDEO_NAME yields null from getString.
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mFileId = bundle.getLong(FILE_ID);
                videoName = bundle.getString(VIDEO_NAME);

            }
        } catch (Exception ex) {

        }
        return videoName;
    }

    @Override
    protected int getMaxLength() {
        // Longest name, in characters, that the base edit fragment accepts.
        return 127;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.sidebar_cloud_video_edit_page_title;
    }


    @Override
    protected void callGetDataOnEnterPage() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Cancels any pending rename request when the fragment is destroyed.
        if (mModifyUserVideoInfoRequest != null) {
            mModifyUserVideoInfoRequest.cancelTask();
        }
    }


    private void onSaveFailed() {
        setNavProgress(false);
        showFailed(R.string.sidebar_cloud_video_edit_page_edit_failed);
    }

    public void setCloudVideoListFetcher(CloudVideoListFetcher cloudVideoListFetcher) {
        mCloudVideoListFetcher = cloudVideoListFetcher;
    }

    /**
     * Gives access to the caller's video list, so a successful rename can update the matching
     * entry in place.
     */
    public interface CloudVideoListFetcher {
        List<CloudVideoInfo> getCloudVideoInfoList();
    }

    private class TaskCallback implements BaseRequest.Delegate {

        @Override
        public void onConfirm(String data) {
            try {

                Gson parser = new Gson();
                RenameVideoResultBean renameVideoResultBean = parser.fromJson(data, RenameVideoResultBean.class);

                // Success needs a parsed reply that carries the same id; e.g. a reply id of 12
                // when mFileId is 15 is treated as a failure.
                if (null == renameVideoResultBean || renameVideoResultBean.id != mFileId) {
                    Log.d(getClass().getName(), "fortest (onConfirm) --- userBean.id != (mFileId)" );
                    onSaveFailed();
                } else {
                    if (null != mCloudVideoListFetcher && null != mCloudVideoListFetcher.getCloudVideoInfoList()) {
                        List<CloudVideoInfo> cloudVideoInfoList = mCloudVideoListFetcher.getCloudVideoInfoList();
                        for (CloudVideoInfo tempCloudVideoInfo : cloudVideoInfoList) {
                            // Only the first entry with this id is renamed, and mValidContent is
                            // updated only when such an entry is found.
                            if (tempCloudVideoInfo.id == mFileId) {
                                tempCloudVideoInfo.title = mTempEditContent;
                                mValidContent = mTempEditContent;
                                break;
                            }
                        }
                    }
                    setNavProgress(false);
                    // Calls the base class implementation directly from the inner class.
                    RenameVideoFragment.super.backToLastFragment();
                }
            } catch (Exception e) {
                // JSON parse errors and failures during the list update are reported the same way
                // as a rejected request.
                onSaveFailed();
            }
        }

        @Override
        public void onReject(final int errorType, String response) {
            onSaveFailed();
        }
    }

}
