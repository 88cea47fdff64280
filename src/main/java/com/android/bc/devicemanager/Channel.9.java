package com.android.bc.devicemanager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.database.DBManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.DayNightThresholdInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * One channel of a device. Native callbacks fill caches held by the ChannelRemoteManager or this
 * object, then post cmd and respondCode through UIHandler. Most callbacks create their cache
 * object on first use, and later reports overwrite it in place.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private DBChannelInfo mDBChannelInfo;
    private ChannelRemoteManager mChannelRemoteManager;

    private PlaybackSearchInfo mPlaybackSearchInfo;

    private ChannelTalkStateObservable mTalkStateObservable;


    private CruiseInfo mCruiseInfo;



    /**
     * Start and end times are passed as separate fields. The native return value is handed back
     * unchanged.
     */
    public int openTimeLapsePhotoFileSearch(final String callId, final int preset_year, final int preset_month, final int preset_day, final int preset_hour, final int preset_min, final int preset_sec,
                                             final int finish_year, final int finish_month, final int finish_day, final int finish_hour, final int finish_min, final int finish_sec, final int iFileType) {
        return JniAPI.nativeTimeLapsePhotoFileSearchOpen(getDevice().getDeviceHandle(), getChannelId(), getDevice().getDeviceUid(), callId, preset_year, preset_month, preset_day, preset_hour, preset_min, preset_sec, finish_year, finish_month, finish_day, finish_hour, finish_min, finish_sec, iFileType);

    }

    /**
     * seq and searchHandle are passed to native code in the order seq, searchHandle, fromIndex,
     * which differs from this method's parameter order.
     */
    public int TimeLapsePhotoFileSearch(final String callId,final int searchHandle,final int fromIndex,final int seq){

        return JniAPI.nativeTimeLapsePhotoFileSearch(getDevice().getDeviceHandle(), getChannelId(),getDevice().getDeviceUid(),callId,seq,searchHandle,fromIndex);
    }

    public int closeTimeLapsePhotoFileSearch(final int searchHandle){
        // The stored search handle is reset to -1 before the native close. It stays reset whatever
        // the close returns.
        getTimeLapseData().setSearchHandle(-1);
        return JniAPI.nativeCloseTimeLapsePhotoFileSearch(getDevice().getDeviceHandle(),getChannelId(),getDevice().getDeviceUid(),searchHandle);
    }




    /**
     * 获取录音任务回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iFuncEnable
     * @param iVer
     * @param iTimeTable
     * @param iAlarmInType
     */
    public void getAudioTaskCallback(int cmd, int respondCode, final boolean iFuncEnable, int iVer, final int[] iTimeTable, final int iAlarmInType) {

        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getAudioTaskCallback) --- mChannelRemoteManager is null");
            return;
        }
        // Fields are overwritten on every reply, and the UI is told even when respondCode reports
        // failure.
        AudioTaskInfo audioTaskInfo = mChannelRemoteManager.getAudioTaskInfo();
        if (null == audioTaskInfo) {
            audioTaskInfo = new AudioTaskInfo();
            mChannelRemoteManager.setAudioTaskInfo(audioTaskInfo);
        }
        audioTaskInfo.setXmlVer(iVer);
        audioTaskInfo.setIsEnable(iFuncEnable);
        audioTaskInfo.setTimeTable(iTimeTable);
        audioTaskInfo.setAlarmInTypes(iAlarmInType);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * 获取录像任务回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iFuncEnable
     * @param iVer
     * @param iTimeTable
     * @param iAlarmInType
     */
    public void getRecordScheduleCallback(int cmd, int respondCode, final boolean iFuncEnable, int iVer, final int[] iTimeTable, final int iAlarmInType) {

        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(getRecordScheduleCallback) --- mChannelRemoteManager is null");
            return;
        }
        // Same handling as the audio task: the cache is created on first use, then overwritten and
        // posted.
        RecordTaskInfo recordScheduleInfo = mChannelRemoteManager.getRecordTaskInfo();
        if (null == recordScheduleInfo) {
            recordScheduleInfo = new RecordTaskInfo();
            mChannelRemoteManager.setRecordTaskInfo(recordScheduleInfo);
        }
        recordScheduleInfo.setXmlVer(iVer);
        recordScheduleInfo.setIsEnable(iFuncEnable);
        recordScheduleInfo.setTimeTable(iTimeTable);
        recordScheduleInfo.setAlarmInTypes(iAlarmInType);
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * 接口 获取通道能力回调函数
     *
     * @param cmd
     * @param szMainEncodeRes
     * @param szSubEncodeRes
     * @param szExtStreamRes
     * @param iMainRes
     * @param iSubEncodeRes
     * @param iExtEncodeRes
     * @param iMainDefFramesRate
     * @param iMainDefBitrate
     * @param iMainFramesLis
     * @param iMainBitrateSize
     * @param iMainW
     * @param iMainH
     * @param iSubDefFramesRate
     * @param iSubDefBitrate
     * @param iSubFramesLis
     * @param iSubBitrateSize
     * @param iSubW
     * @param iSubH
     * @param iExtDefFramesRate
     * @param iExtDefBitrate
     * @param iExtFramesLis
     * @param iExtBitrateSize
     * @param iExtW
     * @param iExtH
     */
    public void channelAbilityCallback(int cmd, String szMainEncodeRes, String szSubEncodeRes, String szExtStreamRes, int iMainRes, int iSubEncodeRes, int iExtEncodeRes, long iMainDefFramesRate, long iMainDefBitrate, long[] iMainFramesLis, long[] iMainBitrateSize, int iMainW, int iMainH, long iSubDefFramesRate, long iSubDefBitrate, long[] iSubFramesLis, long[] iSubBitrateSize, int iSubW, int iSubH, long iExtDefFramesRate, long iExtDefBitrate, long[] iExtFramesLis, long[] iExtBitrateSize, int iExtW, int iExtH, int iEncodeCount) {

        // Main and sub arrays and names are required. If any is null the report is dropped with no
        // profile added and no encode config fetch posted.
        if ((iMainFramesLis == null) || (iMainBitrateSize == null) || (iSubFramesLis == null) || (iSubBitrateSize == null) || (szMainEncodeRes == null) || (szSubEncodeRes == null)) {
            Log.e("Channel", "something is null;");
            return;
        }

        // Empty main or sub names are dropped the same way, silently and before the list is
        // cleared.
        if (TextUtils.isEmpty(szMainEncodeRes) || TextUtils.isEmpty(szSubEncodeRes)) {
            return;
        }

        // Each callback adds one EncodeProfile. A report with iEncodeCount 0 starts a new set, so
        // counts 0, 1, 2 leave three profiles. A report with a count other than 0 appends to
        // whatever is already held.
        if (0 == iEncodeCount) {
            getEncodeProfiles().clear();
        }

        ArrayList<Long> mainFrameLis = new ArrayList<>();
        ArrayList<Long> mainBitLis = new ArrayList<>();
        ArrayList<Long> subFrameLis = new ArrayList<>();
        ArrayList<Long> subBitLis = new ArrayList<>();
        ArrayList<Long> extFrameLis = new ArrayList<>();
        ArrayList<Long> extBitLis = new ArrayList<>();

        for (int i = 0; i < iMainFramesLis.length; i++) {
            mainFrameLis.add(iMainFramesLis[i]);
        }

        for (int i = 0; i < iMainBitrateSize.length; i++) {
            mainBitLis.add(iMainBitrateSize[i]);
        }

        for (int i = 0; i < iSubFramesLis.length; i++) {
            subFrameLis.add(iSubFramesLis[i]);
        }

        for (int i = 0; i < iSubBitrateSize.length; i++) {
            subBitLis.add(iSubBitrateSize[i]);
        }

        for (int i = 0; i < iExtFramesLis.length; i++) {
            extFrameLis.add(iExtFramesLis[i]);
        }

        for (int i = 0; i < iExtBitrateSize.length; i++) {
            extBitLis.add(iExtBitrateSize[i]);
        }


        EncodeProfile.ResolutionProfile mainProfile = new EncodeProfile.ResolutionProfile(iMainRes, szMainEncodeRes, iMainDefFramesRate, iMainDefBitrate, mainFrameLis, mainBitLis, iMainW, iMainH);
        EncodeProfile.ResolutionProfile subProfile = new EncodeProfile.ResolutionProfile(iSubEncodeRes, szSubEncodeRes, iSubDefFramesRate, iSubDefBitrate, subFrameLis, subBitLis, iSubW, iSubH);
        EncodeProfile.ResolutionProfile extProfile = new EncodeProfile.ResolutionProfile(iExtEncodeRes, szExtStreamRes, iExtDefFramesRate, iExtDefBitrate, extFrameLis, extBitLis, iExtW, iExtH);
        EncodeProfile encode = new EncodeProfile(mainProfile, subProfile,extProfile);
        getEncodeProfiles().add(encode);

        // After every profile is added, a fetch of the current encode config is queued on the
        // device. Its answer, currentEncodeCallback, matches the current selection against these
        // profiles.
        getDevice().post(new Runnable() {
            @Override
            public void run() {
                remoteGetEncodeCfgJni();
            }
        });
    }

    /**
     * 获取通道当前编码信息
     *
     * @param cmd
     * @param respondCode
     * @param iMainEncodeRes
     * @param iMainEncodeFrame
     * @param iMainEncodeBitrate
     * @param bMainEncodeAudioEnable
     * @param iSubEncodeRes
     * @param iSubEncodeFrame
     * @param iSubEncodeBitrate
     * @param bSubEncodeAudioEnable
     * @param iExtEncodeRes
     * @param iExtEncodeFrame
     * @param iExtEncodeBitrate
     * @param bExtEncodeAudioEnable
     * @param bRestartWhenResChanged
     */
    public void currentEncodeCallback(int cmd, int respondCode, int iMainEncodeRes, int iMainEncodeFrame, int iMainEncodeBitrate, boolean bMainEncodeAudioEnable, int iSubEncodeRes, int iSubEncodeFrame, int iSubEncodeBitrate, boolean bSubEncodeAudioEnable, int iExtEncodeRes, int iExtEncodeFrame, int iExtEncodeBitrate, boolean bExtEncodeAudioEnable, boolean bRestartWhenResChanged) {


        // The clear stream name is refreshed before the manager null check, so the database can
        // change even when the reply is otherwise dropped. The database is written only when the
        // name differs.
        EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), iMainEncodeRes, iSubEncodeRes, iExtEncodeRes);
        if (encodeProfile != null) {
            String currentClearName = encodeProfile.getMainProfile().getResolutionName();
            if (!mDBChannelInfo.getClearStreamRes().equals(currentClearName)) {
                mDBChannelInfo.setClearStreamRes(currentClearName);
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
            }
        }

        if (null == mChannelRemoteManager) {
            Log.e("Channel", "(currentEncodeCallback) --- mChannelRemoteManager is null");
            return;
        }
        EncodeCurrentSel encodeCurrentSel;
        // The selection object is created once and then updated in place for all three streams.
        if (null == mChannelRemoteManager.getEncodeCurrentSel()) {
            encodeCurrentSel = new EncodeCurrentSel();
            mChannelRemoteManager.setEncodeCurrentSel(encodeCurrentSel);
        } else {
            encodeCurrentSel = mChannelRemoteManager.getEncodeCurrentSel();
        }

        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setResolutionID(iMainEncodeRes);
        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setFrameRate(iMainEncodeFrame);
        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setBitRate(iMainEncodeBitrate);
        encodeCurrentSel.getMainEncodeSel().getEncodeCFG().setAudio(bMainEncodeAudioEnable);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setResolutionID(iSubEncodeRes);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setFrameRate(iSubEncodeFrame);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setBitRate(iSubEncodeBitrate);
        encodeCurrentSel.getSubEncodeSel().getEncodeCFG().setAudio(bSubEncodeAudioEnable);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setResolutionID(iExtEncodeRes);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(iExtEncodeFrame);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setBitRate(iExtEncodeBitrate);
        encodeCurrentSel.getExtendsEncodeSel().getEncodeCFG().setAudio(bExtEncodeAudioEnable);
        encodeCurrentSel.setRestartWhenResChanged(bRestartWhenResChanged);

        // Extended stream audio counts only when the channel supports extended config. For
        // example, main false, sub false, ext true and no extended support gives false.
        boolean isEncodeAudio = bMainEncodeAudioEnable || bSubEncodeAudioEnable
                || (getIsSupportExtendCfg() && bExtEncodeAudioEnable);
        mDBChannelInfo.setIsEncodeAudio(isEncodeAudio);
        // Unlike the clear name, this flag is written to the database on every reply, changed or
        // not.
        DBManager.getInstance().updateChannelInfo(mDBChannelInfo);


        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * 获取通道预置点名称列表回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iPresetId
     * @param szPresetName
     * @param bExisted
     */
    public void presetGetCallback(int cmd, int respondCode, int iPresetId, byte[] szPresetName, boolean bExisted) {

        /**
         * 预瞄点名称做保护
         */
        if ((iPresetId >= 0) && (iPresetId < 64)) {
            // Only ids 0 to 63 are stored. List.set needs the list to already hold more than
            // iPresetId entries.
            String str = "";
            try {
                // If decoding fails, the name stays an empty string. trim drops every char up to
                // U+0020, NUL included, so zero padding after the name is removed.
                str = new String(szPresetName, "utf8");
                str = str.trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            getPTZPresetInfoList().set(iPresetId, str);

        }

        // Names arrive one per callback. The UI is told only when bExisted is true; otherwise the
        // name is stored silently.
        if (bExisted) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 调用、设置、删除回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iPreset
     */
    public void presetChangeCallback(int cmd, int respondCode, int iPreset) {

        Log.d(this.getClass().getName(), "fortest (presetChangeCallback) --- presetId = " + iPreset);
        // Out of range ids post nothing, so a caller waiting on cmd gets no reply.
        if ((iPreset >= 0) && (iPreset < 64)) {
            Bundle b = new Bundle();
            b.putInt("CHANNEL_PRESET_ID_KEY", iPreset);
            UIHandler.getInstance().postMessage(this, cmd, respondCode, b);
        }
    }


    /**
     * 获取巡航点信息
     *
     * @param cmd
     * @param respondCode
     * @param szName
     * @param iPreset
     * @param iTime
     * @param iSpeed
     * @param iStarting
     * @param iValid
     * @param iSize
     */
    public void getCruiseCallback(int cmd, int respondCode, String szName, int[] iPreset, int[] iTime, int[] iSpeed, int iStarting, int iValid, int iSize) {

        // One CruiseInfo is reused, and every field is overwritten on each reply.
        if (mCruiseInfo == null) {
            mCruiseInfo = new CruiseInfo();
        }

        mCruiseInfo.name = szName;
        mCruiseInfo.setPresetId(iPreset);
        mCruiseInfo.setTime(iTime);
        mCruiseInfo.setSpeed(iSpeed);
        mCruiseInfo.iStarting = iStarting;
        mCruiseInfo.iValid = iValid;
        mCruiseInfo.iValidSize = iSize;

        UIHandler.getInstance().postMessage(this, cmd, respondCode);

    }

    /**
     * 回调函数 获取设备工作模式回调
     *
     * @param cmd
     * @param respondCode
     * @param cameraMode
     */
    public void getCameraModeCallback(int cmd, int respondCode, int cameraMode) {

        if (null == getChannelRemoteManager()) {
            Log.e("Channel", "(getCameraModeCallback) --- getChannelRemoteManager() is null");
            return;
        }

        // Only modes 0, 1 and 2 are stored. Any other value posts no message at all.
        if (cameraMode == 0 || cameraMode == 2 || cameraMode == 1) {

            if (getChannelRemoteManager().getCameraModeInfo() == null) {
                getChannelRemoteManager().setCameraModeInfo(new CameraModeInfo());
            }
            getChannelRemoteManager().getCameraModeInfo().setCameraMode(cameraMode);
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 通用的回调函数。
     *
     * @param cmd
     * @param respondCode
     * @param index
     */
    public void commonNotifyCallback(int cmd, int respondCode, int index) {

        // Any common notify for a recording search marks the search failed, whatever respondCode
        // says.
        if (BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue() == cmd) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
        }

        // The snapshot is saved only on an OK response.
        if (BC_CMD_E.E_BC_CMD_SNAP.getValue() == cmd) {
            if (respondCode == BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
                saveSnap();
            }
        }

        // The command timeout is removed before the UI is told, so the timeout does not also fire
        // for a command that has already answered.
        if (null != getDevice()) {
            getDevice().removeCMDTimeoutCallback(cmd);
        }

        Bundle b = new Bundle();
        b.putInt("CMD_INDEX_KEY", index);

        UIHandler.getInstance().postMessage(this, cmd, respondCode, b);
        // This runs after the UI post. Only talk open and close reach the talk observers.
        notifyObservers(cmd);
    }

    public void updateClearName() {
        // Nothing is done until both a current selection and the profile list exist.
        if ((null == mChannelRemoteManager) ||
                (null == mChannelRemoteManager.getEncodeCurrentSel()) ||
                (null == getEncodeProfiles())) {
            return;
        }
        EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), mChannelRemoteManager.getEncodeCurrentSel());
        if (encodeProfile != null) {
            String currentClearName = encodeProfile.getMainProfile().getResolutionName();
            if (!mDBChannelInfo.getClearStreamRes().equals(currentClearName)) {
                mDBChannelInfo.setClearStreamRes(currentClearName);
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
            }
        }
    }


    private void notifyObservers(int cmd){

        if ((BC_CMD_E.E_BC_CMD_TALK_OPEN.getValue() == cmd)
                || (BC_CMD_E.E_BC_CMD_TALK_CLOSE.getValue() == cmd)){
            mTalkStateObservable.talkStateChange(this);
        }

    }
    /**
     * 回调函数 回放状态回调
     *
     */
    public void recordInfoCallback(int cmd, int respondCode, int iRecState, byte[] path) {

        // The bytes are decoded with the platform default charset.
        String szPath = path != null ? new String(path) : null;
        Log.d("Channel", "(recordInfoCallback) --- " + szPath);
        // The path string is posted as the target, with code 0 rather than respondCode. This
        // happens only when iRecState is 0 and a path was given.
        if ((iRecState == 0) && (path != null)) {
            UIHandler.getInstance().postMessage(szPath, cmd, 0);
        }

    }



    /**
     * 获取灯光信息回调函数
     *
     * @param cmd
     * @param respondCode
     * @param iBvalid
     * @param iAutoByPreview
     */
    public void getFloodlightCallback(final int cmd, int respondCode, int iBvalid, int iAutoByPreview) {

        // Only exactly 1 counts as true, so 2 reads as false.
        boolean isFloodlightTaskOpen = (1 == iBvalid);
        boolean isAutoByPreview = (1 == iAutoByPreview);

        // Without a manager the reply is dropped and no UI message is sent. The next two callbacks
        // behave the same way.
        if (null != getChannelRemoteManager()) {
            if (null == getChannelRemoteManager().getFloodlightInfo()) {
                getChannelRemoteManager().setFloodlightInfo(new FloodlightInfo());
            }
            FloodlightInfo floodlightInfo = getChannelRemoteManager().getFloodlightInfo();
            floodlightInfo.setIsFloodlightTaskOpen(isFloodlightTaskOpen);
            floodlightInfo.setIsAutoByPreview(isAutoByPreview);

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /*
* 回调函数 红外灯模式回调
*/
    public void getDayNightThresholdCallback(int cmd, int respondCode, int curState, int curMode) {

        if (null != getChannelRemoteManager()) {
            if (null == getChannelRemoteManager().getDayNightThresholdInfo()) {
                getChannelRemoteManager().setDayNightThresholdInfo(new DayNightThresholdInfo());
            }

            getChannelRemoteManager().getDayNightThresholdInfo().setCurrentState(curState);
            getChannelRemoteManager().getDayNightThresholdInfo().setCurrentMode(curMode);

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 订阅回调函数 获取变倍焦信息回调
     *
     * @param cmd
     * @param respondCode
     * @param ZoomCurrent
     * @param ZoomMin
     * @param ZoomMax
     * @param FocusCurrent
     * @param FocusMin
     * @param FocusMax
     */
    public void getZoomAndFocusInfoCallback(int cmd, int respondCode, int ZoomCurrent, int ZoomMin, int ZoomMax, int FocusCurrent, int FocusMin, int FocusMax) {

        if (null != getChannelRemoteManager()) {
            if (null == getChannelRemoteManager().getZoomAndFocusInfo()) {
                getChannelRemoteManager().setZoomAndFocusInfo(new ZoomAndFocusInfo());
            }

            getChannelRemoteManager().getZoomAndFocusInfo().setCurrentZoomPos(ZoomCurrent);
            getChannelRemoteManager().getZoomAndFocusInfo().setMinZoomPos(ZoomMin);
            getChannelRemoteManager().getZoomAndFocusInfo().setMaxZoomPos(ZoomMax);

            getChannelRemoteManager().getZoomAndFocusInfo().setCurrentFocusPos(FocusCurrent);
            getChannelRemoteManager().getZoomAndFocusInfo().setMinFocusPos(FocusMin);
            getChannelRemoteManager().getZoomAndFocusInfo().setMaxFocusPos(FocusMax);

            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }

    }

    /**
     * 获取是日夜模式
     *
     * @return
     */
    public int getDayNightMode() {
        return mDBChannelInfo.getDayNightType();
    }

    /**
     * 设置日夜模式
     * @param dayNightMode
     */
    public void setDayNightMode(int dayNightMode) {
        // This only changes the cached record and does not write it to the database.
        mDBChannelInfo.setDayNightType(dayNightMode);
    }



    public int remoteSetMotionJni(Boolean bEnable, int[] uStartHour, int[] uStartMin,
                                   int[] uEndHour, int[] uEndMin, int[] iSensitive,
                                   int[] iIsUsedDefenceAres, byte[] ctAlarmOut,
                                   boolean bIsAlarmOutOpen, Boolean isEnableAudioWarning,
                                   Boolean isUsedCloud,int iPIR) {

        // At least four sensitivities must exist, or get throws. Priority and enable flags go to
        // native code as int arrays, with enable passed as 1 or 0.
        MDetector mdDetector = getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> sensitivies = mdDetector.getSensitivities();

        int[] iSensPriority = new int[4];
        int[] iSensEnables = new int[4];
        for(int i = 0; i < 4; i++) {
            iSensPriority[i] = sensitivies.get(i).getPriority();
            iSensEnables[i] = sensitivies.get(i).getIsEnable() ? 1 : 0;
        }

        // bEnable, isEnableAudioWarning and isUsedCloud are unboxed here, so passing null throws
        // NullPointerException.
        return remoteSetMotionJni(bEnable.booleanValue(), mdDetector.getIsNewVersion(), mdDetector.getDefaultValue(),
                iSensPriority, iSensEnables,
                uStartHour, uStartMin, uEndHour, uEndMin, iSensitive, iIsUsedDefenceAres,
                ctAlarmOut, bIsAlarmOutOpen, isEnableAudioWarning.booleanValue(), isUsedCloud.booleanValue(), iPIR);
    }

    /**
     * This channel is passed as the attach object.
     */
    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e,ICallbackDelegate delegate){
        getDevice().postAsync(runnable, e, this,delegate);
    }


    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e, Object attach,ICallbackDelegate delegate){
        getDevice().postAsync(runnable, e, attach,delegate);
    }


    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e,Object attach, ICallbackDelegate delegate, int maxRetryDelay){
        getDevice().postAsync(runnable, e,attach, delegate,maxRetryDelay);
    }

    public void postAsync(final Device.DeviceCommand runnable, BC_CMD_E e, ICallbackDelegate delegate,boolean isOnce){
        // This channel is passed as the attach object, with a fixed 8 in the slot the other
        // overloads fill with maxRetryDelay.
        getDevice().postAsync(runnable, e,this, delegate,8,isOnce);
    }

    public int remoteSetAiCfg() {

        // The AI config must already be cached in the manager before this is called.
        AiCfgInfo info = getChannelRemoteManager().getAiCfg();
        return JniAPI.nativeRemoteSetAiCfgJni(getDevice().getDeviceHandle(), getChannelId(),
                info.getValidField(), info.getSmartTrack(),
                info.isAllType(),info.isPeopleType(),info.isVehicleType());
    }

    public int remoteGetBuzzerTaskInfo() {
        return JniAPI.nativeRemoteGetBuzzerTask(getDevice().getDeviceHandle(),getChannelId());
    }


    public class Shelter {
        public int x;
        public int y;
        public int width;
        public int height;

        Shelter(int x, int y, int width, int height){
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }


    private List<Shelter> shelters;
    /**
     * Returns null until the first shelter callback.
     */
    public List<Shelter> getShelters() {
        return shelters;
    }
    public void clearShelters() {
        if (shelters != null)
            shelters.clear();
    }

    /**
     * 获取遮蔽区域的数据
     * @param cmd
     * @param respondCode
     * @param x
     * @param y
     * @param width
     * @param height
     * @param isFinish
     */
    public void getShelterCallback(int cmd, int respondCode, int x,int y,int width,int height,boolean isFinish){
        // Each callback adds one rectangle, and the UI is told only when isFinish is true.
        // Rectangles keep adding up across queries, so call clearShelters before a new query or
        // old ones remain.
        if (shelters == null) {
            shelters = new ArrayList<>();
        }
        shelters.add(new Shelter(x,y,width,height));
        if(isFinish){
            UIHandler.getInstance().postMessage(this, cmd, respondCode);

        }
    }


}
