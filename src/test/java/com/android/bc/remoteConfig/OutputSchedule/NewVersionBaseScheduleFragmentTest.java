/*
 * Drives RemoteNewVersionPushSchedulePresenterImpl directly, with a FakeView that records what the
 * presenter hands it and no fragment involved. The test puts a PushTaskInfo with motion hours on
 * the edit channel and calls getData to fill the view. It then calls selectMotionType and
 * convertData to rebuild the hour table, and saveData to send it, waiting for the view's success
 * callback. The time table is indexed day * 24 + hour over 168 slots, each slot holding type bits.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionPushSchedulePresenterImpl;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The week overview of the new-version push schedule. The hours set on the camera show in the
 * grid; adding "person" to the motion types marks every motion hour for people too, and that
 * table is what the save sends.
 */
@RunWith(RobolectricTestRunner.class)
public class NewVersionBaseScheduleFragmentTest {

    /**
     * Type bits of one time-table slot, motion and person; a slot may hold both ORed together.
     */
    private static final int MD = 0x01;
    private static final int PEOPLE = 0x00020000;

    @Test
    public void pushScheduleShowsHoursAndSavesTheChosenMotionTypes() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        PushTaskInfo info = new PushTaskInfo();
        // PEOPLE is among the alarm-in types, yet no hour carries the PEOPLE bit, and the
        // presenter reports only motion as selected.
        info.setAlarmInTypes(MD | PEOPLE);
        info.getTimeTable()[24 + 8] = MD;   // Monday 08:00
        info.getTimeTable()[24 + 9] = MD;   // Monday 09:00
        channel.getChannelRemoteManager().setPushTaskInfo(info);

        FakeView view = new FakeView();
        RemoteNewVersionPushSchedulePresenterImpl presenter = new RemoteNewVersionPushSchedulePresenterImpl(view);
        presenter.getData();

        assertEquals(168, view.motionHours.size());
        // The grid value for an hour whose slot holds only MD is 5, not the raw bit 1.
        assertEquals(5, (int) view.motionHours.get(24 + 8));
        assertEquals(0, (int) view.motionHours.get(24 + 10));
        assertTrue(presenter.getSelectMotionInfo().isSelectedMdType());
        assertFalse(presenter.getSelectMotionInfo().isSelectedPeopleType());

        // the user adds "person" to motion
        presenter.selectMotionType(true, false, false, false, true);
        // convertData writes the selection back into the channel's PushTaskInfo: each motion hour
        // gains the person bit, 0x01 | 0x00020000 = 0x00020001, while empty hours stay 0.
        presenter.convertData();

        PushTaskInfo sent = channel.getChannelRemoteManager().getPushTaskInfo();
        assertEquals(MD | PEOPLE, sent.getTimeTable()[24 + 8]);
        assertEquals(0, sent.getTimeTable()[24 + 10]);
        // The table now differs from the one loaded, so the presenter reports a change.
        assertTrue(presenter.checkDataHaveChanged());

        presenter.saveData();
        // saveData answers asynchronously, so the test waits until FakeView.saveDataSuccess has
        // set the flag.
        RemoteTestSupport.waitFor(() -> view.saved);
        assertTrue(view.saved);
    }

    /**
     * Keeps only the week enable list and the save result; the other callbacks stay empty because
     * the test checks nothing they receive.
     */
    private static class FakeView implements RemoteNewVersionScheduleContract.View {
        List<Integer> motionHours;
        boolean saved;

        @Override
        public void updateScheduleView(List<Integer> weekEnableList, List<Integer> weekTypeList) {
            motionHours = weekEnableList;
        }

        @Override
        public void updateSupportTimingView(boolean supportMd) {
        }

        @Override
        public void updateMotionSelectTypeView(boolean enablePir, boolean enableMd, boolean enableAi, boolean enableAudio, boolean enableOther, boolean isSupportAi) {
        }

        @Override
        public void saveDataSuccess() {
            saved = true;
        }

        @Override
        public void saveDataFailed() {
        }
    }
}
