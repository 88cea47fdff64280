package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.FTPConifgBean;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Push.PushCloseBean;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class to save all the properties of device.
 * Note this class must implement Parcelable to support pass data between Activity.
 *
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored {
    /**
     * These five flags start false and are set by the matching get...EnableCallback methods below.
     */
    private boolean mIsBuzzerEnable = false;//report buzzer value from device
    private boolean mIsRecordEnable = false;//report record value from device
    private boolean mIsPushEnable = false;//report push value from device
    private boolean mIsEmailEnable = false;//report email value from device
    private boolean mIsFtpEnable = false;//report ftp value from device

    /**
     * Rsp from device after seek.
     */
    private Boolean mCanNotSupportPlaybackSeek = false;

    /**
     * Record file day info, keyed by channelId.
     */
    private HashMap<Integer, ChannelRecordFileDayInfo> mRecordFileDayInfo = new HashMap<>();
    /**
     * Holds the last parsed close reply from HTTPRemovePushTokenFromServer. It is overwritten on
     * every successful HTTP response.
     */
    private PushCloseBean mPushCloseBean;

    /**
     * Seek the play back to special time.
     *
     * @param seekBcCalendar Calendar who stand for the special time.
     */
    public Boolean seekPlayBack(Calendar seekBcCalendar){
        if (null == seekBcCalendar){
            return false;
        }

        // When the device has reported it cannot seek, no native call is made. Only the stored
        // open time moves, and the method reports success.
        if (getCanNotSupportPlaybackSeek()){
            setCurPlaybackOpenTime(seekBcCalendar);
            return true;
        }
        // Calendar.MONTH is zero-based, so one is added: a calendar set to March passes 3. Only a
        // non-negative return counts as success, and the open time is stored only then.
        int seekRet = JniAPI.nativePlaybackSeek(getDeviceHandle(),
                seekBcCalendar.get(Calendar.YEAR),
                (seekBcCalendar.get(Calendar.MONTH) + 1),
                seekBcCalendar.get(Calendar.DAY_OF_MONTH),
                seekBcCalendar.get(Calendar.HOUR_OF_DAY),
                seekBcCalendar.get(Calendar.MINUTE),
                seekBcCalendar.get(Calendar.SECOND));
        if (seekRet >= 0){
            setCurPlaybackOpenTime(seekBcCalendar);
            Log.i("Device","seekPlayBack success!");
        }else {
            Log.e("Device","seekPlayBack failed!");
        }
        return seekRet >= 0;
    }

    /**
     * Get record file day info from device.
     *
     * @param channelId Integer stands for channelIndex(0 1 2 3).
     * @param startTime Calendar who stand for start time.
     * @param endTime Calendar who stand for end time.
     * @param uid String passed to the device with the request.
     */
    public Boolean getRecordFileDayInfo(int channelId, Calendar startTime, Calendar endTime, String uid){
        if (startTime == null || endTime == null){
            Log.e("Device","(getRecordFileDayInfo) ---startTime or endTime is null");
            return false;
        }

        Channel channel = getChannelAtIndexUnsorted(channelId);
        if (channel == null) {
            Log.e("Device","(getRecordFileDayInfo) --- channel is null");
            return false;
        }

        // The cached day info for this channel is dropped before the request, and this method
        // never refills it.
        if (mRecordFileDayInfo.get(channelId) != null){
            mRecordFileDayInfo.remove(channelId);
        }

        int startY = startTime.get(Calendar.YEAR);
        int startM = startTime.get(Calendar.MONTH) + 1;
        int startD = startTime.get(Calendar.DAY_OF_MONTH);
        int endY = endTime.get(Calendar.YEAR);
        int endM = endTime.get(Calendar.MONTH) + 1;
        int endD = endTime.get(Calendar.DAY_OF_MONTH);

        // The range always covers whole days, from 00:00:00 on the start date to 23:59:59 on the
        // end date. A query for 5 to 7 March spans three full days, and the time-of-day fields of
        // both calendars are ignored.
        int ret = JniAPI.nativeRemoteGetRecFileDaysByChannel(getDeviceHandle(),
                channelId,
                uid,
                startY, startM, startD, 0, 0, 0,
                endY, endM, endD, 23, 59, 59);
        // True here only means the native call did not report failure. No day info is read back in
        // this method.
        boolean isFailed = BC_RSP_CODE.isFailedNoCallback(ret);
        if (isFailed){
            Log.e("Device","(getRecordFileDayInfo) --- nativeRemoteGetRecFileDaysByChannel fail ...");
            return false;
        }

       return true;
    }

    /**
     * Send push info to device.
     * 整个过程分为两步:1 设置share
     *                 2 调用底层接口
     */
    public int addPushToServer(boolean force){
        // The flag is written before any check, so it is set even when the method returns -1.
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", true);


        String refreshedToken = PushManager.getPushAdapter().getToken(GlobalApplication.getInstance());
        String serialNumber = GlobalApplication.getInstance().get32SerialNumber();
        // A missing serial and one whose length is not exactly 32 are both rejected, although the
        // log mentions only null.
        if (null == serialNumber || 32 != serialNumber.length()){
            Log.e("Device","(addPushToServer) --- serialNumber is null");
            return -1;
        }
        if (TextUtils.isEmpty(refreshedToken)) {
            Log.e("Device","(addPushToServer) --- refreshedToken is null");
            return -1;
        }
        Log.d("Device","(addPushToServer) --- serial:"+ serialNumber+" refreshedToken:" + refreshedToken);

        // The native result is returned as is. Callers see -1 for the local checks above and the
        // native code otherwise.
        return JniAPI.nativeRemotePushOpen(getDeviceHandle(),
                serialNumber,
                refreshedToken,
                PushManager.getPushAdapter().getType());
    }

    /**
     * Same flag write as the other push paths, then the two-argument form with no success
     * callback.
     */
    public boolean HTTPRemovePushTokenFromServer(boolean isSuggestOpenNextTime){
        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", true);

        return HTTPRemovePushTokenFromServer(null,isSuggestOpenNextTime);
    }

    /**
     * 使用HTTP协议向服务器申请关闭推送服务.
     * @return 是否关闭成功
     */
    public Boolean HTTPRemovePushTokenFromServer(Runnable runnableAfterSuccess, boolean isSuggestOpenNextTime){
        // Falls back to the device UID when no push UID is stored. Returns false only when both
        // are null or empty.
        String pushUID= getPushUID();
        if (null == pushUID || pushUID.isEmpty()){
            Log.e("Device","(HTTPRemovePushTokenFromServer) --- push uid is null or empty");
            pushUID = getDeviceUid();
        }
        if (null == pushUID || pushUID.isEmpty()){
            return false;
        }

        String serialNumber = GlobalApplication.getInstance().get32SerialNumber();
        if (null == serialNumber || 32 != serialNumber.length()){
            Log.e("Device","(HTTPRemovePushTokenFromServer) --- serialNumber is null");
            return false;
        }

        OkHttpClient httpClient = GlobalApplication.getInstance().getGlobalOkHttpClient();
        if (null == httpClient){
            Log.e("Device","(HTTPRemovePushTokenFromServer) --- error http client");
            return false;
        }
        Request request;
        Call call;
        Response response = null;

        try {
            // An empty stored server address is replaced by the app default and written to the
            // database, then read back, so the URL uses the persisted value.
            String pushServerAddress = getPushServerDb();
            if (TextUtils.isEmpty(pushServerAddress)){
                setPushServer(AppClient.getHTTPPushServerIp());
                GlobalAppManager.getInstance().updateDeviceInDB(this);
                pushServerAddress = getPushServerDb();
            }
            if (null == pushServerAddress){
                Log.e("Device","(HTTPRemovePushTokenFromServer) --- error server address");
                return false;
            }
            String uid = pushUID;
            // URL shape: <server>/devices/<uid>/notifications/listeners/<32-char serial>, sent as
            // DELETE with no body.
            String fendStr = pushServerAddress + "/devices/"+ uid+"/notifications/listeners/" + serialNumber;
            Log.d("Device","(HTTPRemovePushTokenFromServer) --- "+ fendStr );

            request = new Request.Builder()
                    .url(fendStr)
                    .method("DELETE",null)
                    .build();
            call = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
            // execute() is the blocking OkHttp call, so this method must not run on the Android
            // main thread.
            response = call.execute();

            if (response.isSuccessful()) {
                String respondContent = response.body().string();

                Gson gson = new Gson();
                mPushCloseBean = gson.fromJson(respondContent,PushCloseBean.class);

                if (mPushCloseBean != null && mPushCloseBean.getStatus() == null){
                    // Todo 添加动作,说明Json解析有异常
                }
                // Status code 0 is the only success. It turns push off, stores the suggest flag,
                // persists the device, posts PUSH_OFF and then queues the callback on the UI
                // handler.
                if (0 == mPushCloseBean.getStatus().getCode()){
                    setIsPushOn(false);
                    setPushSuggestOpenNextTime(isSuggestOpenNextTime);
                    GlobalAppManager.getInstance().updateDeviceInDB(this);
                    UIHandler.getInstance().postMessage(this, BC_CMD_E.PUSH_OFF.getValue(),0);//关闭
                    Log.d(getClass().getName(),"fortest (HTTPRemovePushTokenFromServer) --- 0 == mPushCloseBean.getStatus().getCode()");
                    if (null != runnableAfterSuccess) {
                        UIHandler.getInstance().post(runnableAfterSuccess);
                    }
                } else {
                    // Todo 添加动作,说明关闭时失败了
                    Log.e("Device","(HTTPRemovePushTokenFromServer) --- close push failed00");
                }
            } else {
                // Todo 添加动作,说明关闭时失败了
                Log.e("Device","(HTTPRemovePushTokenFromServer) --- close push failed11");
            }
        }catch (Exception e){
            // Any exception, network failure included, returns false without changing push state.
            e.printStackTrace();
            return false;
        }
        // The result comes from the stored push-on state rather than from the response, so a
        // device already marked off returns true whatever the server answered.
        return !getIsPushOn();
    }

    public Boolean UDPRemovePushFromServer(boolean isNeedSuggestOpenNextTime) {

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", true);

        String pushUID = getPushUID();
        int pushHandle = getPushHandle();
        String UIDKey = getPushUIDKey();

        // All three push identifiers must be present, and a handle of -1 is rejected.
        if (null == pushUID || -1 == pushHandle || null == UIDKey){
            return false;
        }

        boolean isSuccess = false;
        DatagramSocket UDPSocket = null;
        try {
            UDPSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        try {
            // A fresh random UUID per request is the session id in the XML body and in the log.
            UUID random = UUID.randomUUID();
            String session = random.toString();
            StringBuilder sb = new StringBuilder();
            final String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
            sb.append(head);
            sb.append("<pms version=\"1.0\">\n");
            sb.append("<action>cancel</action>\n");
            sb.append("<session>");
            sb.append(session);
            sb.append("</session>\n");
            sb.append("<uid>");
            sb.append(pushUID);
            sb.append("</uid>\n");
            sb.append("<uidkey>");
            sb.append(UIDKey);
            sb.append("</uidkey>\n");
            sb.append("<phone>\n");
            sb.append("<register_handle>");
            sb.append(pushHandle);
            sb.append("</register_handle>\n");
            sb.append("</phone>\n");
            sb.append("</pms>");
            String sendMessage = sb.toString();
            Log.e("Device", "(UDPRemovePushFromServer) --- cancel request, session:" + session);
            if (sendMessage == null)
                return false;
            InetAddress serverIP = InetAddress.getByName("push.camvendor.example");
            // The XML text is encoded by the native layer before sending, and replies are decoded
            // by the same layer in parserRemovePushXMl.
            byte[] bytePack = JniAPI.nativeEncodeUDPPacket(sendMessage);
            DatagramPacket queryPacket = new DatagramPacket(bytePack, bytePack.length, serverIP, 9504);
            UDPSocket.setSoTimeout(3000);
            UDPSocket.send(queryPacket);

            // receive packet, resending the request on each timeout
            byte[] byteRecMessage = new byte[1024];
            // Up to three receive attempts of at most 3000 ms each. Each timeout resends the same
            // packet. The first reply received ends the loop whether or not it reports success. A
            // parse error neither resends nor breaks, so the next pass just waits again.
            for (int i = 0; i < 3; i++) {
                try {
                    DatagramPacket receivePacket = new DatagramPacket(byteRecMessage, byteRecMessage.length);
                    UDPSocket.receive(receivePacket);
                    // getData returns the whole buffer, so the received length is passed on to
                    // bound decoding.
                    byte[] recieveByte = receivePacket.getData();
                    int pakLength = receivePacket.getLength();
                    isSuccess = parserRemovePushXMl(recieveByte, pakLength);
                    if (isSuccess) {
                        setIsPushOn(false);
                        setPushSuggestOpenNextTime(isNeedSuggestOpenNextTime);
                        GlobalAppManager.getInstance().updateDeviceInDB(this);
                        UIHandler.getInstance().postMessage(this, BC_CMD_E.PUSH_OFF.getValue(),0);
                    }
                    break;
                } catch (SocketTimeoutException e1) {
                    Log.d("Device", "timeout , retry ... ... ... " + i);
                    UDPSocket.send(queryPacket);
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                }
            }
            UDPSocket.close();
            return isSuccess;
        }catch (IOException e){
            e.printStackTrace();
            return isSuccess;
        }
    }

    public int startDownloadJni(Calendar startTime,
                                Calendar endTime,
                                String destFileName,
                                boolean isUseSubStream,
                                int channelId){
        // channelId must be below the channel count and must resolve to a channel. Otherwise -1 is
        // returned before any native call.
        if (null == startTime || null == endTime || channelId >= getChannelCount() || getChannelAtIndexUnsorted(channelId) == null){
            Log.e("Device","(remoteStartDownloadJni) --- error params");
            return -1;
        }
        int startY = startTime.get(Calendar.YEAR);
        int startM = startTime.get(Calendar.MONTH) + 1;
        int startD = startTime.get(Calendar.DAY_OF_MONTH);
        int startH = startTime.get(Calendar.HOUR_OF_DAY);
        int starMi = startTime.get(Calendar.MINUTE);
        int startS = startTime.get(Calendar.SECOND);
        int endY = endTime.get(Calendar.YEAR);
        int endM = endTime.get(Calendar.MONTH) + 1;
        int endD = endTime.get(Calendar.DAY_OF_MONTH);
        int endH = endTime.get(Calendar.HOUR_OF_DAY);
        int endMi = endTime.get(Calendar.MINUTE);
        int endS = endTime.get(Calendar.SECOND);

        String tempPath = GlobalApplication.getInstance().getDownloadTempPath();
        Channel channelAtIndex = getChannelAtIndexUnsorted(channelId);
        // Stays empty unless the channel is a base-binding channel, in which case its binding UID
        // is passed.
        String binChannelUID = "";
        if (channelAtIndex.getIsBaseBindingChannel()) {
            binChannelUID = channelAtIndex.getBaseBindingChannelUID();
        }

        /**
         * Download by time in this project.
         * isUseSubStream: sub(true) or main(false)
         */
        return JniAPI.nativeStartDownloadByTime(getDeviceHandle(), channelId, binChannelUID,
                tempPath, destFileName, isUseSubStream,
                startY, startM, startD, startH, starMi, startS,
                endY, endM, endD, endH, endMi, endS);
    }

    public String stopDownloadJni(){
        // The native layer returns the finished file path as bytes. Null or undecodable bytes give
        // an empty string.
        byte[] pathBytes = JniAPI.nativeStopDownload(getDeviceHandle());
        String pathString = "";
        if (pathBytes != null) {
            try {
                pathString = new String(pathBytes, "utf8");
            } catch (Exception e) {
            }
        }
        return pathString;
    }

    public boolean getIsDownloading(){
        return JniAPI.nativeGetIsDownloading(getDeviceHandle());
    }

    public Boolean resetPushAction(PushManager pushManager,String oldToken,String newToken){
        return false;
    }


    private UDPRspInfo UDPAddPushToServer(String UID, String UIDKey,String token) {
        return null;
    }




    /**
     * 解析向服务器申请关闭推送的回复
     */
    public static Boolean parserRemovePushXMl(byte[] receiveByte,int pakLength) throws XmlPullParserException, IOException {
        if (receiveByte == null)
            return false;
        // Only the first pakLength bytes are decoded, since the buffer may hold leftovers from a
        // longer earlier reply.
        byte[] decodeBuffer = JniAPI.nativeDecodeUDPPacket(receiveByte,pakLength);
        String receiveMessage = new String(decodeBuffer, "utf-8");
        XmlPullParserFactory pullParserFactory;
        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
        if (null == xmlPullParser) {
            return false;
        }
        StringReader xmlReader = new StringReader(receiveMessage);
        xmlPullParser.setInput(xmlReader);
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                // Start of document.
                case XmlPullParser.START_DOCUMENT:
                    break;
                // Start of element.
                case XmlPullParser.START_TAG:
                    String elementName = xmlPullParser.getName();
                    // Returns true at the first rspcode element whose text parses to 0. Any other
                    // code keeps scanning, and a document with no zero code returns false. Text
                    // that is not a number throws NumberFormatException out of this method.
                    if (elementName.equals("rspcode")) {
                        String rspCodeString = xmlPullParser.nextText();
                        // TODO 服务器返回的是否是字符串
                        int rspCode = Integer.valueOf(rspCodeString);
                        if (rspCode == 0) {
                            return true;
                        }
                    }
                    break;
                // End of document.
                case XmlPullParser.END_DOCUMENT:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return false;
    }

    /**
     * 解析向服务器申请推送的回复
     */
    public static UDPRspInfo parserPushAddXMl(byte[] receiveByte, int pakLength, String session) throws XmlPullParserException, IOException {
        return null;
    }

    public int setCloudCfgJni(int[] streams,boolean isAllstreamAutoUpload){
        return JniAPI.nativeRemoteSetCloudCfg(getDeviceHandle(),streams,isAllstreamAutoUpload);
    }

    public int getCloudCfgJni(){
        return JniAPI.nativeRemoteGetCloudCfg(getDeviceHandle());
    }
    public int setSignatureLoginCfgJni(boolean isEnable){
        return JniAPI.nativeRemoteSetSignatureLoginCfg(getDeviceHandle(),isEnable);
    }
    public int getSignatureLoginCfgJni(){
        return JniAPI.nativeRemoteGetSignatureLoginCfg(getDeviceHandle());
    }


    public int getSimModuleInfoJni(){
        return JniAPI.nativeRemoteGetSimModuleInfo(getDeviceHandle());
    }

    public int setSimModuleInfo(String phoneNum){
        return JniAPI.nativeRemoteSetSimModuleInfo(getDeviceHandle(), phoneNum);
    }

    public int getCloudAccountJni(){
        return JniAPI.nativeRemoteGetCloudInfo(getDeviceHandle());
    }
    public int bindAccountJni(String authToken){
        return JniAPI.nativeRemoteBindCloud(getDeviceHandle(),authToken);
    }
    public int bindToBaseNasJni(Device device){
        return JniAPI.nativeRemoteNasBind(getDeviceHandle(), device.getDeviceName(),
                device.getDeviceUid(), device.getUserName(), device.getPassword());
    }
    public int nasBindJni(String deviceName,String uid,String username,String password){
        return JniAPI.nativeRemoteNasBind(getDeviceHandle(), deviceName, uid, username, password);
    }

    /**
     * 获取当前播放时间TAG 设备是否支持SEEK
     * @param isNotSupportSeek
     */
    public void hasSeekCallback(boolean isNotSupportSeek) {
        // Read by seekPlayBack: true makes every later seek local-only.
        mCanNotSupportPlaybackSeek = isNotSupportSeek;
    }

    /**
     * FTP冲监听函数
     */
    public void getFtpConfigCallback(int cmdId, String server, String username, String password,
                                     String remoteDir, int iPort, boolean bAnonymous, boolean bSupportTest,
                                     int eTransportMode, int iInterval, int iSupportStreamType,
                                     int iStreamType, int iSupportInterval, int iSupportTransportMode,
                                     int iwFilelen, int[] intervals, int passwordMaxLen) {
        FTPConifgBean ftpConifgBean = new FTPConifgBean();
        ftpConifgBean.anonymous = bAnonymous;
        ftpConifgBean.bSupportTest = bSupportTest;
        ftpConifgBean.eTransportMode = eTransportMode;
        ftpConifgBean.iInterval = iInterval;
        ftpConifgBean.iPort = iPort;
        ftpConifgBean.iStreamType = iStreamType;
        ftpConifgBean.iSupportInterval = iSupportInterval;
        ftpConifgBean.iSupportStreamType = iSupportStreamType;
        ftpConifgBean.iwFilelen = iwFilelen;
        ftpConifgBean.server = server;
        ftpConifgBean.username = username;
        ftpConifgBean.password = password;
        ftpConifgBean.remotedir = remoteDir;
        ftpConifgBean.iSupportTransportMode = iSupportTransportMode;
        ftpConifgBean.intervals = intervals;
        ftpConifgBean.passwordMaxLen = passwordMaxLen;
        // The bean is stored before the UI is notified, so the handler for cmdId can read it.
        setFtpConfig(ftpConifgBean);

        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    /**
     * 获取Beeper的值
     */
    public void getBuzzerEnableCallback(int cmdId, int respondCode, int IsBuzzerEnable) {
        // Any nonzero value counts as enabled. respondCode is not checked, so the flag updates
        // even on a failed response.
        mIsBuzzerEnable = (IsBuzzerEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getPushEnableCallback(int cmdId, int respondCode, int IsPushEnable) {
        // Same rule as the buzzer callback: nonzero means enabled, and respondCode is ignored.
        mIsPushEnable = (IsPushEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getRecordEnableCallback(int cmdId, int respondCode, int IsRecordEnable) {
        // Same rule as the buzzer callback: nonzero means enabled, and respondCode is ignored.
        mIsRecordEnable = (IsRecordEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getEmailEnableCallback(int cmdId, int respondCode, int IsEmailEnable) {
        // Same rule as the buzzer callback: nonzero means enabled, and respondCode is ignored.
        mIsEmailEnable = (IsEmailEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

    public void getFtpEnableCallback(int cmdId, int respondCode, int IsFtpEnable) {
        // Same rule as the buzzer callback: nonzero means enabled, and respondCode is ignored.
        mIsFtpEnable = (IsFtpEnable != 0);
        UIHandler.getInstance().postMessage(this, cmdId,0);
    }

}
