/*
 * Lets the user replace the account avatar with a square crop of a camera shot or a gallery image,
 * then uploads it. A tap on the pick button opens a popup, and the chosen source is checked for
 * permission before its activity starts. onActivityResult passes the camera file or the gallery
 * Uri to UCrop, which writes into mCorp, and then hands that file to handleUpload. The upload
 * sends an AvatarParamsRequest and, on success, a RefreshIconRequest whose outcome arrives in
 * onConfirm or onReject. The mOrigin and mCorp files are shared by these steps and survive page
 * recreation through the saved state.
 */
package com.android.bc;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bc.URLRequest.account.AvatarParamsRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.AccountDetailFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LoadingButton;
import com.android.bc.component.SelectPicturePopupWindow;
import com.android.bc.global.UIHandler;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseRequest.Delegate so that the inner RefreshIconRequest can report its result back
 * to this page.
 */
public class PickAvatarActivity extends BaseActivity implements View.OnClickListener,
        BaseRequest.Delegate {

    /**
     * Both codes are routed in onActivityResult together with UCrop.REQUEST_CROP, which marks a
     * finished crop.
     */
    private static final int CAMERA_REQUEST_CODE = 20;
    private static final int GALLERY_REQUEST_CODE = 21;

    private BCNavigationBar mNavPickAvatar;
    private ImageView mImIcon;
    private LoadingButton mBtnPick;
    /**
     * Hidden until an upload step fails; tapping it retries the upload with the crop already in
     * mCorp.
     */
    private RelativeLayout mRlError;

    /**
     * Only the camera path writes to mOrigin; a gallery image goes to the crop straight from its
     * content Uri.
     */
    private File mOrigin;
    private File mCorp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_avatar_activity);

        mRlError = (RelativeLayout) findViewById(R.id.rl_error);
        mRlError.setOnClickListener(this);

        mNavPickAvatar = (BCNavigationBar) findViewById(R.id.nav_pick_avatar);
        mNavPickAvatar.setTitle(R.string.sidebar_account_modify_profile_picture_page_title);
        mNavPickAvatar.getRightButton().setVisibility(View.GONE);

        // The left button leaves with RESULT_CANCELED, the same result that onBackPressed sets.
        mNavPickAvatar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mImIcon = (ImageView) findViewById(R.id.im_icon);
        // The current avatar stays on screen until handleUpload replaces it with the new crop.
        ImageLoader.getInstance().displayImage(AccountManager.getInstance().getAccountIcon(), mImIcon, AccountDetailFragment.IMAGE_OPTION, null);

        mBtnPick = (LoadingButton) findViewById(R.id.btn_pick);
        mBtnPick.setOnClickListener(this);

        // Both files are created once per pick page; a page recreated while the camera or the crop
        // is open keeps them. The createImageFile methods return null if createTempFile fails.
        // mOrigin receives the camera shot, and mCorp receives each crop, overwriting the previous
        // one.
        mOrigin = null == savedInstanceState ? createOriImageFile() : (File) savedInstanceState.getSerializable("origin");
        mCorp = null == savedInstanceState ? createCropImageFile() : (File) savedInstanceState.getSerializable("crop");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "origin" and "crop" must match the ones onCreate reads back.
        outState.putSerializable("origin", mOrigin);
        outState.putSerializable("crop", mCorp);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Popup positions follow the inline comments: 0 is the camera, 1 is the album, and 2 only
        // closes the popup. Picking a source hides any earlier error so that it does not linger
        // during the new pick.
        if (v == mBtnPick) {
            final SelectPicturePopupWindow selectPicturePopupWindow = new SelectPicturePopupWindow(this);
            selectPicturePopupWindow.setOnSelectedListener(new SelectPicturePopupWindow.OnSelectedListener() {
                @Override
                public void OnSelected(View v, int position) {
                    switch (position) {
                        //拍照
                        case 0:
                            selectPicturePopupWindow.dismissPopupWindow();
                            mRlError.setVisibility(View.GONE);
                            onPickFromCameraClick();
                            break;
                        //从相册中选择
                        case 1:
                            selectPicturePopupWindow.dismissPopupWindow();
                            mRlError.setVisibility(View.GONE);
                            onPickFromAlbumClick();
                            break;
                        //取消
                        case 2:
                            selectPicturePopupWindow.dismissPopupWindow();
                            break;
                        default:
                            break;
                    }
                }
            });

            selectPicturePopupWindow.showPopupWindow(this);
        } else if (v == mRlError) {
            mRlError.setVisibility(View.GONE);

            // The retry skips the crop step and re-sends whatever the last crop left in mCorp.
            Uri resultUri = Uri.fromFile(mCorp);
            handleUpload(resultUri);
        }
    }


    /**
     * Crops to a 1:1 ratio and caps the output at 512 by 512 pixels, written over mCorp. The crop
     * screen reports back through onActivityResult with UCrop.REQUEST_CROP.
     */
    public void startCropActivity(Uri imageUri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(Color.WHITE);
        options.setStatusBarColor(Color.WHITE);
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setFreeStyleCropEnabled(true);
        options.setAllowedGestures(2, 2, 2);
        options.setShowCropFrame(false);
        options.setToolbarTitle(Utility.getResString(R.string.sidebar_account_modify_profile_picture_page_title));
        options.setToolbarWidgetColor(Color.BLACK);

        UCrop.of(imageUri, Uri.fromFile(mCorp))
                .withAspectRatio(1, 1)
                .withOptions(options)
                .withMaxResultSize(512, 512)
                .start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not read; the permission is checked again, and the pick runs only if it
        // is now held. A denial leaves the page unchanged.
        if (PermissionUtils.CODE_CAMERA == requestCode) {
            if (PermissionUtils.checkPermission(this, PermissionUtils.CODE_CAMERA))
                realPickFromCamera();
        } else if (PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE == requestCode) {
            // The storage permission is the gate for the gallery pick.
            if (PermissionUtils.checkPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE))
                realPickFromAlbum();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop screen returns another result code and is ignored,
        // so the page stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    // The camera result carries no usable data here; the photo is in mOrigin
                    // because its Uri was passed as EXTRA_OUTPUT.
                    startCropActivity(Uri.fromFile(mOrigin));
                    break;
                case GALLERY_REQUEST_CODE:
                    // The gallery result's data Uri, usually a content Uri, goes straight to the
                    // crop.
                    startCropActivity(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = Uri.fromFile(mCorp);
                    handleUpload(resultUri);
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the camera original is removed, and not while the page is recreated. mCorp is kept
        // because its Uri is returned to the caller in onConfirm.
        if (!isChangingConfigurations() && null != mOrigin && mOrigin.exists()) {
            mOrigin.delete();
        }
    }

    /**
     * Shows the new image at once and puts the button into its loading state, then sends the
     * request 800 ms later on the UI handler. The upload has two steps: AvatarParamsRequest with
     * the crop Uri, then RefreshIconRequest on success. A failure in the first step ends in fail
     * below, and one in the second ends in onReject; both stop loading and show the error layout.
     */
    private void handleUpload(final Uri resultUri) {
        mImIcon.setImageURI(resultUri);

        mBtnPick.showLoading();
        UIHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AvatarParamsRequest(new AvatarParamsRequest.Callback() {
                    @Override
                    public void success() {
                        new RefreshIconRequest().sendRequestAsync();
                    }

                    @Override
                    public void fail(int retCode, String tip) {
                        mBtnPick.stopLoading();
                        mRlError.setVisibility(View.VISIBLE);
                    }
                }, resultUri).sendRequestAsync();
            }
        }, 800);
    }

    private void onPickFromAlbumClick() {
        // When the permission is already held the gallery opens at once; otherwise
        // onRequestPermissionsResult continues the pick.
        boolean alreadyHas = PermissionUtils.checkAndRequestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
        if (alreadyHas) {
            realPickFromAlbum();
        }
    }

    private void realPickFromAlbum() {
        // Run Gallery
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE);
    }

    private void onPickFromCameraClick() {
        // Same flow as the album: act now if allowed, else wait for onRequestPermissionsResult.
        boolean alreadyHas = PermissionUtils.checkAndRequestPermission(this, PermissionUtils.CODE_CAMERA);
        if (alreadyHas) {
            realPickFromCamera();
        }
    }

    private void realPickFromCamera() {
        final Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri;

        // Android 7.0 起 Uri.fromFile 受限,改用 FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePicIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.mcu.unidensolo.fileProvider", mOrigin);
        } else {
            uri = Uri.fromFile(mOrigin);
        }

        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePicIntent, CAMERA_REQUEST_CODE);
    }

    /**
     * 拍照事先创建图片文件
     */
    private File createOriImageFile() {
        // The directory is created on demand. createTempFile adds a random part to the name, so
        // each page gets its own file, and null is returned if creation fails.
        File imageFileParent = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!imageFileParent.exists()) {
            imageFileParent.mkdirs();
        }

        File image = null;
        try {
            image = File.createTempFile("temp_origin", ".jpg", imageFileParent);
        } catch (IOException e) {
        }

        return image;
    }

    /**
     * 事先创建裁剪输出图片文件
     */
    private File createCropImageFile() {
        // Same scheme as createOriImageFile, but in CropPicture with the corp_output prefix.
        File imageFileParent = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!imageFileParent.exists()) {
            imageFileParent.mkdirs();
        }

        File image = null;
        try {
            image = File.createTempFile("corp_output", ".jpg", imageFileParent);
        } catch (IOException e) {
        }

        return image;
    }


    @Override
    public void onConfirm(String response) {
        // The response text is not used. The account is refreshed, and the crop Uri is returned as
        // the result data so the caller can show the new image.
        mBtnPick.stopLoading();
        AccountManager.getInstance().refreshAccount(null);

        Intent intent = new Intent();
        intent.setData(Uri.fromFile(mCorp));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onReject(int errorCode, String message) {
        // Reached when the second upload step fails; tapping the error layout restarts from the
        // first step.
        mBtnPick.stopLoading();
        mRlError.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a PATCH with the token headers whose body is
     * {"avatar":{"source":"storage","type":"jpg"}}. Its delegate is the enclosing page, so the
     * result arrives in onConfirm or onReject.
     */
    private class RefreshIconRequest extends PatchJsonRequest {
        @Override
        protected String getJson() {
            // If building the JSON throws, the trace is printed and null is returned as the body.
            JSONObject root;
            String rs = null;

            try {
                JSONObject iconObj = new JSONObject();
                iconObj.put("source", "storage");
                iconObj.put("type", "jpg");

                root = new JSONObject();
                root.put("avatar", iconObj);
                rs = root.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rs;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return getHeaderWithToken();
        }

        @Override
        protected String getUrl() {
            return "https://apis.vendor.example/v1.0/users/@me/profile/";
        }

        @Override
        protected Delegate getDelegate() {
            return PickAvatarActivity.this;
        }
    }
}
