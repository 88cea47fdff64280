package com.android.bc.Zxing;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.camera.CameraManager;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adding a device from its QR code, seen by the phone's camera or found in a picture
 * of the album; and the scanner's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureFragmentTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private CaptureFragment mFragment;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
        // an earlier test's camera is released
        if (CameraManager.get() != null) {
            CameraManager.get().closeDriver();
        }
        HostSupport.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        mActivity = mController.get();
        idle();
        openScanner();
    }

    /** The screen goes, with its listeners and receivers; the devices added go, with their threads. */
    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        for (Device device : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
        }
    }

    /** The "+" of the device list opens the scanner. */
    private void openScanner() {
        BCNavigationBar nav = mActivity.findViewById(R.id.navigation_help);
        nav.getRightButton().performClick();
        RemoteTestSupport.waitFor(() -> find(mActivity.getSupportFragmentManager(), CaptureFragment.class) != null);
        mFragment = find(mActivity.getSupportFragmentManager(), CaptureFragment.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device's thread, the decode thread and the main looper run until the UID is added. */
    private static Device waitForDevice(String uid) {
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID(uid) != null);
        return GlobalAppManager.getInstance().getDeviceByUID(uid);
    }

    /**
     * Lets the login that adding started finish on the device's thread (bounded), then its answer
     * on the main looper, so that nothing of it runs on into a later test.
     */
    private static void finishLogin(Device device) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        device.post(done::countDown);
        assertTrue("the login did not finish", done.await(30, TimeUnit.SECONDS));
        idle();
    }

    private static void assertSaved(Device device) throws InterruptedException {
        assertNotNull("not in the device list", device);
        assertNotNull("not saved in the database", DBManager.getInstance().getDeviceInfoById(device.getDeviceId()));
        finishLogin(device);
    }

    /** The scanner's "Album" button asks the gallery for a picture; the user picks this one. */
    private void pickFromAlbum(Bitmap picture) throws Exception {
        File file = new File(mActivity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        mFragment.getView().findViewById(R.id.confirm_text_button).performClick();
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The camera preview shows a device's QR code; the device is added, saved and listed. */
    @Test
    public void qrCodeInCameraPreviewAddsDevice() throws Exception {
        String uid = "95270000QRCAM001";
        SurfaceView preview = mFragment.getView().findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        assertNotNull("the camera did not open", camera);

        // A landscape preview frame (Y plane) with the code in the framing square, as the camera
        // sensor sees it while the phone is held upright.
        Point size = ReflectionHelpers.getField(CameraManager.get(), "mPreviewSize");
        int width = size.x;
        int height = size.y;
        Rect frame = CameraManager.get().getFramingRectInPreview();
        int codeSize = Math.min(frame.width(), frame.height()) - 4;
        BitMatrix code = new QRCodeWriter().encode(uid, BarcodeFormat.QR_CODE, codeSize, codeSize);
        byte[] data = new byte[width * height * 3 / 2];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // the upright picture's pixel (row x, column height - 1 - y)
                int col = height - 1 - y - frame.left - 2;
                int row = x - frame.top - 2;
                boolean black = col >= 0 && row >= 0 && col < codeSize && row < codeSize && code.get(col, row);
                data[x + y * width] = (byte) (black ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(data);

        Device device = waitForDevice(uid);
        assertSaved(device);
    }

    /** A picture in the album holding a device's QR code adds that device. */
    @Test
    public void qrCodePictureFromAlbumAddsDevice() throws Exception {
        String uid = "95270000ALBUM002";
        pickFromAlbum(EncodeHandler.createQRCode(uid, 300));
        assertSaved(waitForDevice(uid));
    }

    /** A picture without a code adds nothing and shows the "no QR code" screen, which a tap clears. */
    @Test
    public void pictureWithoutCodeShowsDecodeFailed() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        pickFromAlbum(blank);
        assertTrue(mFragment.getViewfinderView().isShowDecodeFailed());

        mFragment.getViewfinderView().performClick();
        idle();
        assertFalse(mFragment.getViewfinderView().isShowDecodeFailed());
    }

    /** A code that is no UID is refused with the "invalid UID" dialog. */
    @Test
    public void invalidUidIsRefused() {
        int count = GlobalAppManager.getInstance().getDeviceList().size();
        mFragment.addDeviceAndLogin("not a device", false);
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, GlobalAppManager.getInstance().getDeviceList().size());
    }

    /** An access-camera code (XML) carries the UID; OPE bit 0 must be set. */
    @Test
    public void accessCameraCodeAddsItsUid() throws Exception {
        mFragment.addDeviceAndLogin("<S><UID>95270000ACCESS03</UID><OPE>1</OPE></S>", false);
        assertSaved(waitForDevice("95270000ACCESS03"));
    }

    /** An access-camera code without OPE bit 0 carries no UID: it is refused like any code that is no UID. */
    @Test
    public void accessCameraCodeWithoutItsBitIsRefused() {
        int count = GlobalAppManager.getInstance().getDeviceList().size();
        mFragment.addDeviceAndLogin("<S><UID>95270000ACCESS06</UID><OPE>2</OPE></S>", false);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, GlobalAppManager.getInstance().getDeviceList().size());
    }

    /** Scanning a device that is already in the list doesn't add it twice. */
    @Test
    public void knownDeviceIsNotAddedAgain() {
        Device known = new Device();
        known.setDeviceUid("95270000TWICE004");
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(known);
        int count = GlobalAppManager.getInstance().getDeviceList().size();

        mFragment.addDeviceAndLogin("95270000TWICE004", false);
        idle();
        assertEquals(count, GlobalAppManager.getInstance().getDeviceList().size());
    }

    /** A device picked on the LAN search page comes back by its UID and is added. */
    @Test
    public void deviceFromLanSearchIsAdded() throws Exception {
        Intent result = new Intent()
                .putExtra(CaptureFragment.ADD_DEVICE_UID, "95270000LANDEV05");
        mFragment.onActivityResult(CaptureFragment.ADD_DEVICE_FROM_LAN_REQUEST, Activity.RESULT_OK, result);
        assertSaved(waitForDevice("95270000LANDEV05"));
    }

    /** Without a UID the LAN device is added by its IP address. */
    @Test
    public void lanDeviceWithoutUidIsAddedByIp() throws Exception {
        Intent result = new Intent().putExtra(CaptureFragment.ADD_DEVICE_IP, "192.0.2.10");
        mFragment.onActivityResult(CaptureFragment.ADD_DEVICE_FROM_LAN_REQUEST, Activity.RESULT_OK, result);
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByIP("192.0.2.10", "9000") != null);
        assertSaved(GlobalAppManager.getInstance().getDeviceByIP("192.0.2.10", "9000"));
    }
}
