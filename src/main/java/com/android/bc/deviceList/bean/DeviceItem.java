/*
 * Holds one device row: title, subtitle, RF and alarm status, a dot flag, whether it is a base,
 * and the list of camera rows under it. setEventListener links the two levels. It stores a
 * device-level listener and wraps it once per camera, so a camera click reaches that listener with
 * the camera's index. clone makes a copy with its own list but the same camera objects and
 * listeners.
 */
package com.android.bc.deviceList.bean;

import android.support.annotation.IntDef;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.DeviceItemHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class DeviceItem implements Viewable {
    /**
     * Alarm values for alarmType; the AlarmStatus annotation below lists them for lint only.
     */
    public static final int ALARM_STATUS_NOT_SUPPORT = 0;
    public static final int ALARM_STATUS_ONLY_RF = 1;
    public static final int ALARM_STATUS_RF_DISARM = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ALARM_STATUS_NOT_SUPPORT,ALARM_STATUS_ONLY_RF,ALARM_STATUS_RF_DISARM})
    public @interface AlarmStatus {

    }
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RF_STATUS_NOT_SUPPORT,RF_STATUS_SLEEP,RF_STATUS_ARM,RF_STATUS_HOME})
    public @interface RfStatus {

    }
    public static final int RF_STATUS_NOT_SUPPORT = 0;
    public static final int RF_STATUS_SLEEP = 1;
    public static final int RF_STATUS_ARM = 2;
    public static final int RF_STATUS_HOME = 3;

    public String title;
    public String subtitle;
    public int rfStatus;
    public int alarmType;
    public int isDotLighten;
    /**
     * Every element must be a CameraItem when setEventListener runs, because dispatchListener
     * casts each one. Assigning a new list here gives its cameras no listener until
     * setEventListener is called again.
     */
    public List<Viewable> cameras;
    public boolean isBase;
    private EventListener listener;
    public boolean needMarkExist;

    private View.OnClickListener rfButtonListener;
    private View.OnClickListener addCameraListener;

    /**
     * The constructor does not dispatch listeners, so the cameras carry no wrappers until
     * setEventListener is called.
     */
    public DeviceItem(String title, String subtitle, int isDotLighten, List<Viewable> cameras, int rfStatus, boolean isbase, int alarmType) {
        this.title = title;
        this.subtitle = subtitle;
        this.rfStatus = rfStatus;
        this.cameras = cameras;
        this.isDotLighten = isDotLighten;
        this.isBase = isbase;
        this.alarmType = alarmType;
    }

    @Override
    public int layoutID() {
        return R.layout.recycler_item_device;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new DeviceItemHolder(view) : null;
    }

    /**
     * Order matters: the field is set before dispatching because each wrapper captures the
     * listener value when it is created.
     */
    public void setEventListener(EventListener listener) {
        this.listener = listener;
        dispatchListener(cameras);
    }

    public EventListener getEventListener(){
        return this.listener;
    }

    @Override
    public Object clone() {

        // A new list holding the same CameraItem objects. Changes to a camera show in both copies,
        // but adding or removing entries does not; a null list stays null.
        ArrayList<Viewable> cameras = this.cameras ==null? null :new ArrayList<>(this.cameras);

        DeviceItem item = new DeviceItem(title, subtitle, isDotLighten, cameras, rfStatus, isBase, alarmType);

        item.addCameraListener = addCameraListener;
        // Listeners are copied by reference. The shared cameras still hold wrappers built around
        // this same listener, so no new dispatch is needed.
        item.listener = listener;
        item.rfButtonListener = rfButtonListener;
        item.needMarkExist = needMarkExist;
        return item;
    }

    /**
     * Example: cameras [A, B, C] gives B a wrapper with index 1, so B's play button calls
     * onCameraPlayButtonClick(v, 1). A null list is skipped. Reordering the list afterwards leaves
     * the old indices in place until the next dispatch.
     */
    private void dispatchListener(List<Viewable> cameras) {
        if (cameras != null) {
            for (int i = 0; i < cameras.size(); i++) {
                CameraItem cameraItem = (CameraItem) cameras.get(i);
                cameraItem.setListener(new CameraListener(i, listener));
            }
        }
    }

    public View.OnClickListener getRfButtonListener() {
        return rfButtonListener;
    }

    public void setRfButtonListener(View.OnClickListener rfButtonListener) {
        this.rfButtonListener = rfButtonListener;
    }

    public View.OnClickListener getAddCameraListener() {
        return addCameraListener;
    }

    public void setAddCameraListener(View.OnClickListener addCameraListener) {
        this.addCameraListener = addCameraListener;
    }

    public interface EventListener {
        void onDeviceSettingClick(View v);

        void onHeaderClick(View v);

        void onCameraSettingClick(View v, int cameraPos);

        void onCameraPlayButtonClick(View v, int cameraPos);

        void onCameraPirButtonClick(View v, int cameraPos);

        void onCameraEditNameClick(View v, int cameraPos);
    }

    /**
     * Binds a fixed camera index to the device listener. Each method forwards the click with that
     * index, and does nothing when the listener is null, as after setEventListener(null).
     */
    private static class CameraListener implements CameraItem.EventListener {
        private EventListener listener;
        private final int index;

        CameraListener(int index, EventListener listener) {
            this.index = index;
            this.listener = listener;
        }

        @Override
        public void onSettingClick(View v) {
            if (listener != null) listener.onCameraSettingClick(v, index);
        }

        @Override
        public void onPlayBtnClick(View v) {
            if (listener != null) listener.onCameraPlayButtonClick(v, index);
        }

        @Override
        public void onPirButtonClick(View v) {
            if (listener != null) listener.onCameraPirButtonClick(v, index);
        }

        @Override
        public void onEditNameClick(View v) {
            if (listener != null) listener.onCameraEditNameClick(v, index);
        }
    }
}
