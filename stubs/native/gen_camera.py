"""Part of gen_JniAPI.py: reads the app's own code to find what the camera answers.

- which command (BC_CMD_E) answers each native: the command its caller waits for (the commands
  named in the caller's method after the call), else the registered command whose name matches
  the native's name best, corrected by OVERRIDES;
- the callbacks registered for each command (JniApiUtility.addJNICallBackMethod) and their
  parameters, and for each parameter of a get-callback the arguments of the set natives of the
  same family (GET_X/SET_X) that carry it: matched by name, the name being the argument's at the
  app's call site (e.g. `deviceName`, `device.getDeviceName()`) or else the native's own;
- the abilities the camera is asked for (nativeGetSupportX, nativeGetIsSupportX, ...).
"""
import os
import re
from collections import Counter, defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
SRCDIR = os.path.join(ROOT, 'src/main/java')

# natives the app uses as queries answered at once, or kept by JniAPI_state.h: no command answer
NOT_COMMANDS = re.compile(r'^native(GetSupport|GetIsSupport|GetIs|GetHas|GetDevice(Type|State|PushType|Norm|ChannelCount|IP|UID|UIDType|Count)$'
                          r'|Add|Modify|Remove|Set(Device|Channel)(Obj|NeedAutoOpen|MaxReconnectCount)|Delete(Device|Channel)|'
                          r'SetChannel|DeleteChannel|Jni|Decode|Encode|XCUID|YUV|Mp4|SetIsApp|SetUseHardware|SetNetworkType|'
                          r'SetRecordFolder|SetRecordCallback|GetTotalBitrate|GetDevice$|DeviceForce|StartDevicesAutoOpen|'
                          r'StopDevicesAutoOpen|AddCallBack|GetRFVersion|GetBaseVersion|GetUserVersion|GetAlarm(In|Out)PortCount|'
                          r'GetDdnsVersion|GetPTZMode|GetRfNumbers|GetBaseRf|GetPushSecretCode|GetQueryUIDTypeRet|GetDiagnose|'
                          r'GetSongUIDType|GetSongDeviceInfo|GetAudioTalkState|GetPlaybackState|GetTimelapseIsDownloading|'
                          r'GetSmarthomeAbility|GetP2P(Debug|Logs)|GetSongP2PGetDetail|RemoveForceSearch|GetDeviceInfoXML|'
                          r'GetDeviceAbilityXML|GetDeviceSupportXML|GetDeviceEncProfileXML|StopDownload|StopTimeLapseDownLoad|'
                          r'GetVideoTimeLapseCovers|AudioTalkSendStream|LiveMute|PlaybackMute|GetArmType)')

# where the app's code does not name the command its caller waits for (or names another one first)
OVERRIDES = {
    'nativeDeviceSearchOnce': 'E_BC_CMD_DEVICE_FORCE_SEARCH',
    'nativeSongP2PDeviceSearchOnce': 'E_BC_CMD_DEVICE_FORCE_SEARCH',
    'nativeStartDeviceSearchLoop': 'E_BC_CMD_DEVICE_AUTO_SEARCH',
    'nativeLiveOpen': 'E_BC_CMD_REALPLAY',
    'nativeBasePlaybackOpen': 'E_BC_CMD_PLAYBACKBYTIME',
    'nativePlaybackStop': 'E_BC_CMD_STOPPLAYBACKBYTIME',
    'nativeRecordFilesSearch': 'E_BC_CMD_SEARCH_RECFILES',
    'nativeRemoteGetRecFileDaysByChannel': 'E_BC_CMD_GET_RECFILEDATE',
    'nativeGetEncodeTable': 'E_BC_CMD_CHANNEL_ENCODE_TABLE',
    'nativeRemoteGetVersionInfo': 'E_BC_CMD_GET_VERSION',
    'nativeGetDeviceWifiInfo': 'E_BC_CMD_GET_WIFI_INFO',
    'nativeRemoteGetRingtoneCfg': 'E_BC_CMD_GET_RINGTONE_CFG',
    'nativeRemoteGetRingtoneFileInfo': 'E_BC_CMD_GET_RINGTONE_FILE_INFO',
    'nativeRemoteGetSysGeneralCfg': 'E_BC_CMD_GET_SYS',
    'nativeRemoteGetHDDCfg': 'E_BC_CMD_GET_HDD_CFG',
    'nativeGetDeviceState': None,
    'nativeDeviceForceOpen': None,
    'nativeGetIsNVR': None,
    'nativeGetBaseRfAlarmCfg': 'E_BC_CMD_BASE_GET_RF_CFG',
    'nativeGetOnlineUpdateStatus': 'E_BC_CMD_GET_ONLINE_UPDATE_STATUS',
    'nativeRemoteGetRingtoneAbility': 'E_BC_CMD_GET_RINGTONE_ABILITY',
    'nativeRemoteMuteAlarmAudio': 'E_BC_CMD_MUTE_ALARM_AUDIO',
    'nativeRemoteSaveRingtone': 'E_BC_CMD_SAVE_RINGTONE',
    'nativeRemoteGetSignatureLoginCfg': 'E_BC_CMD_GET_SIGNATURE_LOGIN_CFG',
    'nativeStartDownloadByTime': 'E_BC_CMD_DOWNLOAD_CUT',
    'nativeUpgradeFirmware': 'E_BC_CMD_UPGRADE',
    'nativeRemoteSetMotionZone': 'E_BC_CMD_SET_MOTION',
    'nativeRemoteSetAllIspCfg': 'E_BC_CMD_SET_CAMERA',
    'nativeRemoteSetIspCfg': 'E_BC_CMD_SET_CAMERA',
    'nativeRemoteSetAntiFlicker': 'E_BC_CMD_SET_CAMERA',
    'nativeRemoteGetDefaultIspCfg': 'E_BC_CMD_GET_DEFAULT_CAMERA',
    'nativeSetFtpConfig': 'E_BC_CMD_SET_FTPCFG',
    'nativeGetFTPConfig': 'E_BC_CMD_GET_FTPCFG',
    'nativeTestFtpConfig': 'E_BC_CMD_FTP_TEST',
    'nativeSetDeviceEmailInfos': 'E_BC_CMD_SET_EMAIL',
    'nativeSetDeviceTest': 'E_BC_CMD_EMAILTEST',
    'nativeWifiTestAllParam': 'E_BC_CMD_WIFI_TEST',
    'nativeRemoteSetRecordSchedule': 'E_BC_CMD_SET_RECORDSCHED',
    'nativeRemoteSetRecordEnable': 'E_BC_CMD_SET_RECORD_ENABLE',
    'nativeRemoteSetEmailEnable': 'E_BC_CMD_SET_EMAIL_ENABLE',
    'nativeRemoteSetPushEnable': 'E_BC_CMD_SET_PUSH_ENABLE',
    'nativeRemoteSetFtpEnable': 'E_BC_CMD_SET_FTP_ENABLE',
    'nativeRemoteSetBuzzerEnable': 'E_BC_CMD_SET_BUZZER_ENABLE',
    'nativeRemoteGetFtpEnable': 'E_BC_CMD_GET_FTP_ENABLE',
    'nativeSetBuzzerSchedule': 'E_BC_CMD_SET_BUZZER_TASK',
    'nativeRemoteGetBuzzerTask': 'E_BC_CMD_GET_BUZZER_TASK',
    'nativeGetFtpTask': 'E_BC_CMD_GET_FTPTASK',
    'nativeSetFtpTask': 'E_BC_CMD_SET_FTPTASK',
    'nativeSetFloodlightTask': 'E_BC_CMD_SET_FLOODLIGHT_TASK',
    'nativeSetFloodlightManual': 'E_BC_CMD_FLOODLIGHT_MANUAL',
    'nativeRemoteGetShelter': 'E_BC_CMD_GET_COVER',
    'nativeRemoteSetShelter': 'E_BC_CMD_SET_COVER',
    'nativeRemoteGetCropCfg': 'E_BC_CMD_GET_CROP_CFG',
    'nativeRemoteSetCropCfg': 'E_BC_CMD_SET_CROP_CFG',
    'nativeRemoteCropSnap': 'E_BC_CMD_CROP_SNAP',
    'nativeRemoteSnap': 'E_BC_CMD_SNAP',
    'nativeRemoteSetCameraCfg': 'E_BC_CMD_SET_CAMERA_CFG',
    'nativeRemoteSetCruises': 'E_BC_CMD_SET_CRUISE',
    'nativeRemoteRemovePreset': 'E_BC_CMD_SET_PRESET',
    'nativeRemotePresetInvoke': 'E_BC_CMD_GOTO_PRESET',
    'nativeRemoteGetChannelVersionInfo': 'E_BC_CMD_GET_CHN_VERSION',
    'nativeGetDeviceTimeLapse': 'E_BC_CMD_GET_TIMELAPSE_CFG',
    'nativeRemoteSetTimelapseCfg': 'E_BC_CMD_SET_TIMELAPSE_CFG',
    'nativeTimelapseTaskSearch': 'E_BC_CMD_TIMELAPSE_TASK_SEARCH',
    'nativeTimelapseDateSearch': 'E_BC_CMD_TIMELAPSE_DATE_SEARCH',
    'nativeTimeLapseVideoFileSearch': 'E_BC_CMD_TIMELAPSE_MP4_SEARCH',
    'nativeTimeLapsePhotoFileSearch': 'E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE',
    'nativeTimeLapsePhotoFileSearchOpen': 'E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN',
    'nativeCloseTimeLapsePhotoFileSearch': 'E_BC_CMD_TIMELAPSE_JPG_SEARCH_CLOSE',
    'nativeDownloadTimeLapseFile': 'E_BC_CMD_TIMELAPSE_DOWNLOAD',
    'nativeDeleteTimeLapseFile': 'E_BC_CMD_TIMELAPSE_FIlE_DELETE',
    'nativeDeleteTimeLapseTask': 'E_BC_CMD_TIMELAPSE_TASK_DELETE',
    'nativeGetVideoTimeLapseCovers': 'E_BC_CMD_TIMELAPSE_FILE_COVER',
    'nativeRemoteGetBatteryInfo': 'E_BC_CMD_GET_BATTERY_INFO',
    'nativeAudioTalkOpen': 'E_BC_CMD_TALK_OPEN',
    'nativeStartZoomFocus': 'E_BC_CMD_START_ZOOM_FOCUS',
    'nativeRemoteManualAlarm': 'E_BC_CMD_MANUAL_RING_DOWN',
    'nativeRemoteStartAlarmReport': 'E_BC_CMD_START_ALARM_REPORT',
    'nativeRemoteStopAlarmReport': 'E_BC_CMD_STOP_ALARM_REPORT',
    'nativeRemoteReboot': 'E_BC_CMD_REBOOT',
    'nativeFactoryDefault': 'E_BC_CMD_RESTORE',
    'nativeInitHdd': 'E_BC_CMD_INIT_HDD',
    'nativeOnlineUpdate': 'E_BC_CMD_ONLINE_UPDATE',
    'nativeGetSambaInfo': 'E_BC_CMD_GET_SMB_CFG',
    'nativeSetSambaInfo': 'E_BC_CMD_SET_SMB_CFG',
    'nativeGetNasCfg': 'E_BC_CMD_GET_NAS_CFG',
    # its caller waits for E_BC_CMD_SET_NAS_CFG, whose value (2247) the app registers for the get's callback only
    'nativeSetNasCfg': 'E_BC_CMD_SET_NAS_CFG',
    'nativeGetNetworkCfg': 'E_BC_CMD_GET_LOCAL',
    'nativeGetMobileNetworkCfg': 'E_BC_CMD_GET_3G_4G_INFO',
    'nativeRemoteGetSimModuleInfo': 'E_BC_CMD_GET_SIM_MODULE_INFO',
    'nativeRemoteSetSimModuleInfo': 'E_BC_CMD_SET_SIM_MODULE_INFO',
    'nativeGetUserCfg': 'E_BC_CMD_GET_USERCFG',
    'nativeSetUserCfg': 'E_BC_CMD_SET_USERCFG',
    'nativeGetDst': 'E_BC_CMD_GET_DST',
    'nativeRemoteGetAutoRebootCfg': 'E_BC_CMD_GET_AUTOREBOOT_CFG',
    'nativeGetP2PCfg': 'E_BC_CMD_GET_PTOP_CFG',
    'nativeGetDeviceUIDInfos': 'E_BC_CMD_GET_UID',
    'nativeGetBaseWifiQRCode': 'E_BC_CMD_BASE_GET_WIFI_QRCODE',
    'nativeSetBaseChannelRfAlarmCfg': 'E_BC_CMD_BASE_SET_RF_CFG',
    'nativeSetBaseChannelRfAlarmStatus': 'E_BC_CMD_BASE_SET_RF_ALARM_STATUS',
    'nativeSetRfAlarmStatus': 'E_BC_CMD_SET_RF_ALARM_STATUS',
    'nativeSetAutoUpdateState': 'E_BC_CMD_SET_AUTO_UPDATE',
    'nativeRemoteSetCloudCfg': 'E_BC_CMD_SET_CLOUD_CFG',
    'nativeRemoteBindCloud': 'E_BC_CMD_BIND_CLOUD',
    'nativeRemoteGetAiCfg': 'E_BC_CMD_GET_AI_CFG',
    'nativeSetDeviceIFramePreview': 'E_BC_CMD_IFRAME_PREVIEW',
    'nativeSetDeviceIFrameReplay': 'E_BC_CMD_IFRAME_REPLAY',
    'nativeRemoteSetPreRecordOnly': 'E_BC_CMD_SET_ADVRECORD',
    'nativeRemoteSetRecordOverWriteOnly': 'E_BC_CMD_SET_ADVRECORD',
    'nativeRemoteCruiseInvoke': None,
    'nativeRemoteCruiseStop': None,
    'nativeGetCovers': None,
    'nativeAlarmFilesSearch': 'E_BC_CMD_SEARCH_ALARM_VIDEOS',
    'nativeAudioTalkClose': 'E_BC_CMD_TALK_CLOSE',
    'nativeLiveClose': None,
    'nativePlaybackClose': None,
    'nativeGetIsVideoLoss': None,
    'nativeDeleteChannelPlaybackFrameObj': None,
    'nativeRemoteConfigState': None,
    'nativeSetStandard': 'E_BC_CMD_SET_SYS',
    # the list's disarm (DisarmEvent) waits for nothing; the other RF alarm modes wait for this
    'nativeSetDisarm': 'E_BC_CMD_SET_RFSENSOR',
    # a Home Hub removing one of its cameras (BaseCameraInfoFragment waits for it)
    'nativeDeleteChannelOfBase': 'E_BC_CMD_BASE_DELETE_ONLINE_DEVICE',
}

# a set native that the app also sends as a test (its argument at the index true): the command the
# test is answered with, and the arguments that must be filled for the test to be sent (groups by
# spaces, alternatives by '|'): an e-mail test needs the server, the sender and a recipient
# (RemoteEmailHomePresenterImpl sends the settings with isTest, and waits for E_BC_CMD_EMAILTEST)
TESTS = {'nativeSetDeviceEmailInfos': (11, 'E_BC_CMD_EMAILTEST', '2 4 6|7|8')}

# natives whose answer names back what the app asked for (the job's echo, see command_indexes):
# the preset set or removed
ECHO_ARGS = {'nativeRemoteSetPreset': 'presetId', 'nativeRemoteRemovePreset': 'presetId'}

# get-callback parameters that the set native carries under another name: (class, callback,
# parameter) -> (set native, its argument)
EXTRA_RULES = {
    ('Channel', 'getFloodlightCallback', 'iBvalid'): ('nativeSetFloodlightTask', 'isChecked'),
    ('Channel', 'getFloodlightCallback', 'iAutoByPreview'): ('nativeSetFloodlightTask', 'iChecked'),
    ('Device', 'getPushEnableCallback', 'IsPushEnable'): ('nativeRemoteSetPushEnable', 'enable'),
    ('Device', 'cloudConfigCallback', 'autoUpload'): ('nativeRemoteSetCloudCfg', 'enable'),
    ('Device', 'cloudConfigCallback', 'selectedStreamArray'): ('nativeRemoteSetCloudCfg', 'cloudParams'),
    ('Device', 'generalStateCallback', 'standard'): ('nativeSetStandard', 'iCmd'),
    ('Channel', 'mdCallback', 'enables'): ('nativeRemoteSetMotionCfg', 'enables'),
    ('Channel', 'mdCallback', 'isNew'): ('nativeRemoteSetMotionCfg', 'isNewVersion'),
    ('Channel', 'mdCallback', 'defaultSensitivity'): ('nativeRemoteSetMotionCfg', 'defaultVal'),
    ('Channel', 'mdCallback', 'recordChannels'): ('nativeRemoteSetMotionCfg', 'recordChn'),
}
EXTRA_RULES.update({('Device', 'getEmailConfigCallBack', p): ('nativeSetDeviceEmailInfos', a) for p, a in (
    ('account', 'senderAddress'), ('receiverOne', 'receiver1'), ('receiverTwo', 'receiver2'),
    ('receiverThree', 'receiver3'), ('iAttachment', 'attachmentType'), ('iMailInterval', 'interval'))})
# the current encoding is what nativeRemoteSetEncCfg last carried for each stream
EXTRA_RULES.update({('Channel', 'currentEncodeCallback', p + s + 'Encode' + w): ('nativeRemoteSetEncCfg', a + v)
                    for s, a in (('Main', 'main'), ('Sub', 'sub'), ('Ext', 'exten'))
                    for p, w, v in (('i', 'Res', 'Resolution'), ('i', 'Frame', 'FrameRate'), ('i', 'Bitrate', 'Bitrate'),
                                    ('b', 'AudioEnable', 'Audio'))})

# the ISP set the display page sends (Channel.remoteSetChannelIspCfgJni: its names are not the values'),
# the day-night mode the player sets, the time-lapse values the app passes as expressions (by their
# places: Channel.remoteSetTimelapseCfg) and the PIR values the app names otherwise (Device.remoteSetRfAlarmCfgJni)
EXTRA_RULES.update({('Channel', 'cameraIspCallback', p): ('nativeRemoteSetIspCfg', a) for p, a in (
    ('lBrightness', 'bright'), ('bSupportAdvanced', 'reverse'),
    ('bMirror', 'horizontScreen'), ('bFlip', 'portraitScreen'))})
EXTRA_RULES[('Channel', 'cameraIspCallback', 'eDayNightMode')] = ('nativeRemoteSetIspDayNightMode', 'dayNightMode')
EXTRA_RULES.update({('Channel', 'timeLapseCallback', p): ('nativeRemoteSetTimelapseCfg', a) for p, a in (
    ('enable', 'taskType'), ('frameRate', 'framRate'), ('isNeverEnd', 'startHour'), ('isOverlay', 'scheduleCount'))})
EXTRA_RULES.update({('Device', 'deviceRfGetCallback', p): ('nativeSetRfAlarmCfg', a) for p, a in (
    ('isAudioWarning', 'isSupportAudioWarning'), ('isPushOpen', 'isSendPush'), ('isSendEmail', 'isSendMail'),
    ('timeTable', 'puTimeTable'), ('sensitivityMode', 'iSensitivityLevel'), ('iSensitivityValue', 'rfSensitivity'),
    ('bReduceFalseAlarm', 'isFilterRFAlarm'))})

# smart home: the state set is the state reported (setSignatureStateCallback stores its flag as the state)
EXTRA_RULES.update({('Device', m, p): ('nativeRemoteSetSignatureLoginCfg', 'isEnable') for m, p in (
    ('setSignatureStateCallback', 'isSuccess'), ('getSignatureStateCallback', 'isOpen'))})
# the OSD the display page sets (Channel.remoteSetOSDJni): the background and watermark flags by their places
EXTRA_RULES.update({('Channel', 'OSDCallback', p): ('nativeRemoteSetOsdCfg', a) for p, a in (
    ('nameLocaltion', 'namePosition'), ('isDisPlayDate', 'showTime'), ('dateLocaltion', 'timePosition'),
    ('isUseBackground', 'showWaterMark'), ('watermark', 'padding'))})
# the LEDs (LightControlFragment, RemoteSettingsPresenterImpl send the infrared state, the version
# and the indicator state in the places named ledType, ledState, ledLevel)
EXTRA_RULES.update({('Channel', 'getLedCallback', p): ('nativeRemoteSetLedState', a) for p, a in (
    ('irLedStatus', 'ledType'), ('version', 'ledState'), ('mainLedStatus', 'ledLevel'))})
# daylight saving (Device.remoteSetDstJni passes the offset second: the declared names are shifted)
EXTRA_RULES.update({('Device', 'dstStateCallback', p): ('nativeRemoteSetDst', 'dst' + a) for p, a in (
    ('enable', 'Enable'), ('startMon', 'StartMonth'), ('startWeek', 'StartIndex'), ('startWday', 'StartWeekday'),
    ('startHour', 'StartHour'), ('startMin', 'StartMinute'), ('startSec', 'StartSecond'), ('endMon', 'EndMonth'),
    ('endWeek', 'EndIndex'), ('endWday', 'EndWeekday'), ('endHour', 'EndHour'), ('endMin', 'EndMinute'),
    ('endSec', 'EndSecond'))})

# a set and a get that carry the same value under names that differ (gen_JniAPI.py --unlinked lists
# the pairs no rule links): the on/off switches the app sends as 1 or -1 and 0 (Device.remoteSet*Enable,
# SetSambaFragment); a battery camera's PIR switch on the list (DevicePirCallbackEvent) is the enable
# its settings read; a hub camera's upload stream (RemoteBaseUploadStreamTypeFragment); the buzzer
# schedule's switch; the day/night threshold (RemoteDisplayPresenterImpl sends the state read and the mode);
# the crop (ClipController: the region and the main stream's size); the e-mail's picture type
EXTRA_RULES.update({('Device', m, p): (n, a) for m, p, n, a in (
    ('getSambaCallback', 'isSambaEnable', 'nativeSetSambaInfo', 'iEnable'),
    ('getBuzzerEnableCallback', 'IsBuzzerEnable', 'nativeRemoteSetBuzzerEnable', 'iEnable'),
    ('getRecordEnableCallback', 'IsRecordEnable', 'nativeRemoteSetRecordEnable', 'enable'),
    ('getEmailEnableCallback', 'IsEmailEnable', 'nativeRemoteSetEmailEnable', 'enable'),
    ('getFtpEnableCallback', 'IsFtpEnable', 'nativeRemoteSetFtpEnable', 'enable'),
    ('deviceRfGetCallback', 'enable', 'nativeSetRfAlarmStatus', 'needAlarm'),
    ('getNasCfgCallback', 'iStreamCfg', 'nativeSetNasCfg', 'iCmd'),
    ('getEmailConfigCallBack', 'iWithText', 'nativeSetDeviceEmailInfos', 'pictureType'))})
EXTRA_RULES.update({('Channel', m, p): (n, a) for m, p, n, a in (
    ('getBuzzerTaskCallback', 'isEnable', 'nativeSetBuzzerSchedule', 'enableSchedule'),
    ('getDayNightThresholdCallback', 'curState', 'nativeSetDayNightThreshold', 'iLuxThreshold'),
    ('getDayNightThresholdCallback', 'curMode', 'nativeSetDayNightThreshold', 'iTaskState'),
    ('getCropCfgCallback', 'iTopLeftX', 'nativeRemoteSetCropCfg', 'x'),
    ('getCropCfgCallback', 'iTopLeftY', 'nativeRemoteSetCropCfg', 'y'),
    ('getCropCfgCallback', 'iCropWidth', 'nativeRemoteSetCropCfg', 'w'),
    ('getCropCfgCallback', 'iCropHeight', 'nativeRemoteSetCropCfg', 'h'),
    ('getCropCfgCallback', 'iMainStreamWidth', 'nativeRemoteSetCropCfg', 'outW'),
    ('getCropCfgCallback', 'iMainStreamHeight', 'nativeRemoteSetCropCfg', 'outH'))})
# a PTZ cruise (Channel.setCruiseInfoJni passes its times third and its speeds fourth: call-site named)
EXTRA_RULES.update({('Channel', 'getCruiseCallback', p): ('nativeRemoteSetCruises', a) for p, a in (
    ('szName', 'cruisName'), ('iPreset', 'cruisPointList'), ('iTime', 'cruisTimeList'),
    ('iSpeed', 'cruisSpeedList'), ('iStarting', 'isCruisStared'))})

# natives whose declared parameter names do not follow the arguments the app passes: matched by
# the names at the app's call site alone
CALL_SITE_NAMED = {'nativeRemoteSetMotionCfg', 'nativeRemoteSetAllIspCfg', 'nativeRemoteSetIspCfg',
                   'nativeRemoteSetTimelapseCfg', 'nativeRemoteSetRecordGenCfg', 'nativeSetSysGeneralCfg',
                   'nativeSetSysGeneralCfgAllParam', 'nativeSetDeviceWifiInfoAllParam', 'nativeSetRfAlarmCfg',
                   'nativeRemoteSetDst', 'nativeRemoteSetCruises'}

# families whose set is read by the get of another family
FAMILY_ALIASES = {'SYS': ['DEVICE_NAME'], 'MOTION': [], 'CAMERA': ['ISP_DAY_NIGHT_MODE'],
                  'RECORDSCHED': [], 'EMAIL': ['EMAIL_ENABLE']}

# a get-callback's parameter and the name the set native gives the same value
SYNONYMS = {
    'timetable': ['schedules', 'schedule', 'recordschedules', 'pusharray', 'audiotask', 'enableschedules',
                  'timekey', 'snapschedule'],
    'timekey': ['pusharray', 'schedules'],
    'scopes': ['zone', 'motionarea'],
    'funcenable': ['ischecked', 'enable', 'checked'],
    'enable': ['ischecked', 'checked'],
    'ischecked': ['enable'],
    'devicename': ['devname', 'name', 'cdevname'],
    'channernamebytes': ['channelname'],
    'isdisplayosdname': ['showname'],
    'receiver1': ['receiver1', 'recvaddr1'],
    'searchsequence': ['sendsequence', 'issdcard'],
    'channel': ['channelnumber', 'channelid'],
    'eantiflick': ['antiflick', 'antiflicker'],
}

# parameters filled from what the camera is (bc.sdk.device.<what>.<uid>), when nothing set them
FACTS = {
    ('Device', 'generalStateCallback', 'deviceName'): 'name',
    ('Device', 'systemCallback', 'cName'): 'name',
    ('Device', 'systemCallback', 'cType'): 'model',
    ('Channel', 'liveStateCallBack', 'channelState'): 'openState',
    ('Channel', 'playbackStateCallBack', 'channelState'): 'openState',
    ('Channel', 'playbackRFSCallback', 'sFileName'): 'recName',
    ('Channel', 'playbackRFSCallback', 'sStartTime'): 'recStart',
    ('Channel', 'playbackRFSCallback', 'sEndTime'): 'recEnd',
    ('Channel', 'playbackRFSCallback', 'iFileSize'): 'recSize',
    ('Channel', 'playbackRFSCallback', 'iFileType'): 'recType',
    ('Device', 'getRecordFileDaysCallback', 'fileTypeArray'): 'recDays',
    ('Device', 'getHddCfgCallback', 'iCapacityG'): 'diskG',
    ('Device', 'getHddCfgCallback', 'iRemainSizeG'): 'diskG',
    ('Device', 'getHddCfgCallback', 'bFormat'): 'diskOn',
    ('Device', 'getHddCfgCallback', 'bMount'): 'diskOn',
    ('Device', 'getHddCfgCallback', 'size'): 'diskOn',
}
# what a camera reports that the app never set, where it is not plain ('=' and a number, or numbers by spaces):
# a camera detects motion from the start (the app gives an IPC no switch for it, MotionHomeFragment)
# in the four periods the app sends and reads (Channel.remoteSetMotionJni)
FACTS.update({('Channel', 'mdCallback', 'enable'): '=1'})
FACTS.update({('Channel', 'mdCallback', p): '=0 0 0 0' for p in (
    'enables', 'priorities', 'startHour', 'startMin', 'endHour', 'endMin')})
# at the middle of its sensitivity range, 1 to 50 (SingleSensitivityFragment)
FACTS.update({('Channel', 'mdCallback', 'defaultSensitivity'): '=25', ('Channel', 'mdCallback', 'sensitivities'): '=25 25 25 25'})
# a PIR sensor's sensitivity can be set (PirSensitivityValueAdjustFragment), at the middle of its range
FACTS[('Device', 'deviceRfGetCallback', 'isSupportSensitivity')] = '=1'
FACTS[('Device', 'deviceRfGetCallback', 'iSensitivityValue')] = '=50'   # the middle of 1 to 100 (RFFragment)
# its recordings are cut into files of 60 minutes, one of the lengths the app offers (RecordHomeFragment)
FACTS[('Device', 'getRecordConfigCallback', 'iPackageTime')] = '=60'
# a camera records on motion all week (RecordTaskInfo: a week of hours, each the alarm types that record;
# BC_ALARM_IN_MD is 1)
FACTS[('Channel', 'getRecordScheduleCallback', 'iTimeTable')] = '=' + ' '.join(['1'] * 7 * 24)
# a camera bound to a hub can upload its main, sub and extend stream (Device.NasConfig's bits), the sub
# stream until one is chosen (what RemoteBaseUploadStreamTypeFragment shows when it can't ask)
FACTS.update({('Device', 'getNasCfgCallback', 'iStreamAbility'): '=7', ('Device', 'getNasCfgCallback', 'iStreamCfg'): '=2'})
# simModuleGetCallback's command is named device
FACTS[('Device', 'simModuleGetCallback', 'device')] = 'cmd'
# the command index or preset id the app passed (ECHO_ARGS, command_indexes): the answer names it back
FACTS.update({('Channel', 'commonNotifyCallback', 'index'): 'echo', ('Device', 'commonNotifyCallback', 'cmdIndex'): 'echo',
              ('Channel', 'presetChangeCallback', 'iPreset'): 'echo'})

# a PTZ camera's cruise route before the app sets one: its 16 points empty (-1, CruiseFragment), time and speed 1
FACTS.update({('Channel', 'getCruiseCallback', p): '=' + ' '.join([v] * 16) for p, v in (
    ('iPreset', '-1'), ('iTime', '1'), ('iSpeed', '1'))})

# what a camera has of its own, where nothing the app set tells it: bc.sdk.device.<what>.<uid> gives
# the parameters' values in order (by ','; arrays: numbers by spaces), else the plain value here. Its
# version (Build number, Hardware number, Firmware version, Settings version of Device Information), its network
# ($ip: the address it was added at, else this machine's loopback; $gw: that network's .1), its FTP
# abilities (test, file type, interval and transport mode, the intervals in seconds, the password's
# length) and settings (port, largest file in MB, interval), its motion grid (columns, rows, the area: '*' the whole grid)
# and whether its main, sub and ext streams' current encoding carries sound (none)
OWN = {
    'version': ('Device', 'systemCallback', ('cBuildDay', 'cHardwareVer', 'cFirmwareVer', 'cCfgVer'),
                'build 20010101,H1.0,v1.0.0.1,v1.0.0.1'),
    'network': ('Device', 'networkStateCallback', ('ipObtain', 'autoDns', 'ip', 'mask', 'gateway', 'mac', 'dns1', 'dns2'),
                '1,1,$ip,255.255.255.0,$gw,02:00:00:00:00:01,$gw,'),
    'ftp': ('Device', 'getFtpConfigCallback', ('bSupportTest', 'iSupportStreamType', 'iSupportInterval',
                                              'iSupportTransportMode', 'intervals', 'passwordMaxLen',
                                              'iPort', 'iwFilelen', 'iInterval'),
            '1,1,1,1,5 10 30 60,31,21,100,5'),
    'motionzone': ('Channel', 'mdCallback', ('width', 'height', 'scopes'), '80,60,*'),
    'sound': ('Channel', 'currentEncodeCallback', ('bMainEncodeAudioEnable', 'bSubEncodeAudioEnable', 'bExtEncodeAudioEnable'), '0,0,0'),
    'crop': ('Channel', 'getCropCfgCallback', ('iTopLeftX', 'iTopLeftY', 'iCropWidth', 'iCropHeight', 'iMainStreamWidth',
                                               'iMainStreamHeight', 'iSubStreamWidth', 'iSubStreamHeight', 'iVersion'),
             '0,0,1280,720,2560,1440,640,360,1'),
}
FACTS.update({(cls, meth, p): 'own:%s:%d' % (what, i)
              for what, (cls, meth, ps, _) in OWN.items() for i, p in enumerate(ps)})

# what a camera holds, given as bc.sdk.device.<what>.<uid>: one callback call an entry (entries
# separated by ';'), the values of its parameters but the command and answer code, in order, by ','
# (arrays: numbers by spaces); a parameter a set has carried since answers what was set
HELD = {
    ('Channel', 'batteryChargeInfoCallback'): 'battery',
    ('Device', 'getBindInfoCallback'): 'bound',
    ('Channel', 'timeLapseTaskCallback'): 'timelapse',
    ('Channel', 'timeLapseCallback'): 'timelapsecfg',
    ('Device', 'cloudConfigCallback'): 'cloud',
    ('Channel', 'getRingtoneFileInfoCallback'): 'ringtone',
    ('Channel', 'channelAbilityCallback'): 'encode',
    ('Device', 'onTimeLapseVideoCoversCallback'): 'timelapsecover',
    ('Device', 'wifiUdidListCallback'): 'wifilist',
}

# what a camera with an ability holds when no property tells: the cloud's upload streams main,
# ext and sub (0, 1, 2; the app's CloudConfigUploadFragment.getStreamIndex), main chosen; no
# time-lapse task (the end entry alone); a time-lapse video's cover: one blank 2 x 2 frame
# (dataeof, Y, UV, width, height, ...)
HELD_PLAIN = {'cloud': ('cloud', '0,3,0 1 2,1,0'), 'timelapse': ('timeLapse', ',,-1,0'),
              'timelapsecover': ('timeLapse', 'true,0 0 0 0,128 128,2,2,0,0,0'),
              # the Wi-Fi networks a camera with Wi-Fi sees: name, signal, index, encrypted, can encrypt
              'wifilist': ('wiFiCfg', 'Home,80,0,1,1;Guest,45,1,0,1')}

# every camera's encode table (no ability needed), a typical camera's: one entry a profile, its main,
# sub and ext resolution names and ids, then for main, sub and ext in turn the default frame rate and
# bit rate (kbps), the frame rates and bit rates to choose from, width and height; last its index
PLAIN_SUB_EXT = '10,512,15 10 7 4,128 256 384 512,640,360,15,768,15 10 7 4,256 512 768 1024,896,512'
HELD_PLAIN['encode'] = (None, ';'.join(
    '%s,640*360,896*512,%d,0,0,25,%d,25 20 15 10,1024 2048 3072 4096 5120 6144 8192,%s,%s,%d' % (
        name, i, kbps, name.replace('*', ','), PLAIN_SUB_EXT, i)
    for i, (name, kbps) in enumerate((('2560*1440', 6144), ('2304*1296', 5120), ('1920*1080', 4096)))))

CMD_NAMES = ('cmd', 'serialnum', 'msgtype', 'msgid', 'cmdid', 'command', 'iprescmd', 'iresCmd'.lower(), 'result')
RSP_NAMES = ('respondcode', 'rspcode', 'errorcode', 'errorid', 'repcode', 'bcrspcode', 'errcode', 'iresult', 'ret',
             'requestid', 'msgid')


def strip_comments(s):
    s = re.sub(r'/\*.*?\*/', lambda m: '\n' * m.group(0).count('\n'), s, flags=re.S)
    return re.sub(r'//[^\n]*', '', s)


def read_sources():
    files = {}
    for d, _, fs in os.walk(SRCDIR):
        for f in fs:
            if f.endswith('.java'):
                p = os.path.join(d, f)
                files[p] = strip_comments(open(p, encoding='utf-8', errors='replace').read())
    return files


METHOD_RE = re.compile(r'^[ \t]*(?:(?:public|private|protected|static|final|synchronized|abstract)[ \t]+)*'
                       r'[\w.]+(?:<[\w<>,.? ]*>)?(?:\[\])*[ \t]+(\w+)\s*\(([^;{)]*)\)\s*(?:throws [\w., ]+)?\{', re.M)


def methods_of(s):
    out = []
    for m in METHOD_RE.finditer(s):
        name = m.group(1)
        if name in ('if', 'for', 'while', 'switch', 'catch', 'synchronized', 'return', 'new'):
            continue
        i, depth = m.end(), 1
        while i < len(s) and depth:
            c = s[i]
            if c == '{':
                depth += 1
            elif c == '}':
                depth -= 1
            i += 1
        out.append((name, m.group(2), m.start(), i))
    return out


def split_args(s):
    out, depth, cur = [], 0, ''
    for ch in s:
        if ch in '([{<' and not (ch == '<' and False):
            depth += ch in '([{'
        if ch in ')]}':
            depth -= 1
        if ch == ',' and depth == 0:
            out.append(cur.strip())
            cur = ''
        else:
            cur += ch
    if cur.strip():
        out.append(cur.strip())
    return out


def call_args(s, start):
    """The argument texts of the call whose '(' is at start."""
    depth, i = 0, start
    while i < len(s):
        if s[i] == '(':
            depth += 1
        elif s[i] == ')':
            depth -= 1
            if depth == 0:
                return split_args(s[start + 1:i])
        i += 1
    return []


def arg_name(text):
    """The name an argument carries at the call site: a plain identifier, a field, or a getter."""
    t = re.sub(r'\(\s*\w+(\[\])?\s*\)\s*', '', text.strip())  # casts
    m = re.match(r'^(?:this\.)?([A-Za-z_]\w*)$', t)
    if m:
        return m.group(1)
    m = re.search(r'\.?(?:get|is)([A-Z]\w*)\(\)$', t)
    if m:
        return m.group(1)[0].lower() + m.group(1)[1:]
    m = re.search(r'\.([A-Za-z_]\w*)$', t)
    if m:
        return m.group(1)
    return None


def norm_variants(name):
    n = name.replace('_', '')
    vs = {n.lower()}
    m = re.match(r'^(sz|str|c|i|b|n|l|p|m|ui)([A-Z].*)$', n)
    if m:
        vs.add(m.group(2).lower())
    for v in list(vs):
        if v.startswith('is') and len(v) > 3:
            vs.add(v[2:])
        if v.endswith('s') and len(v) > 3:
            vs.add(v[:-1])
        if v.endswith('es') and len(v) > 4:
            vs.add(v[:-2])
    return vs


def tokens(name):
    name = re.sub(r'^native', '', name)
    parts = re.findall(r'[A-Z]+(?![a-z])|[A-Z]?[a-z]+|\d+', name)
    toks = []
    syn = {'mail': 'email', 'enc': 'compress', 'isp': 'camera', 'sched': 'recordsched', 'rec': 'rec',
           'infos': 'info', 'cfg': 'cfg', 'osd': 'osd'}
    for p in parts:
        p = p.lower()
        if p in ('remote', 'jni', 'sdk', 'from'):
            continue
        toks.append(syn.get(p, p))
    return toks


def analyse(decls):
    files = read_sources()
    native_names = {d[1] for d in decls}
    native_params = {d[1]: d[2] for d in decls}
    # registrations
    reg = defaultdict(list)
    for p, s in files.items():
        for m in re.finditer(r'addJNICallBackMethod\(\s*(?:BC_CMD_E\.)?(\w+)\s*,\s*(\w+)\.class\s*,\s*"(\w+)"', s):
            reg[m.group(1)].append((m.group(2), m.group(3)))
    # callback parameters
    cls_files = {os.path.basename(p)[:-5]: p for p in files}
    cb_params = {}
    for cmd, lst in reg.items():
        for cls, meth in lst:
            if (cls, meth) in cb_params:
                continue
            s = files.get(cls_files.get(cls, ''), '')
            m = re.search(r'\bvoid\s+' + meth + r'\s*\(([^)]*)\)', s)
            ps = []
            if m:
                for p in split_args(m.group(1)):
                    p = re.sub(r'\bfinal\s+', '', p).strip()
                    t, n = p.rsplit(None, 1)
                    ps.append((t.replace(' ', ''), n))
            cb_params[(cls, meth)] = ps
    # call sites of natives: argument names, and the commands their callers wait for
    meths = {p: methods_of(s) for p, s in files.items()}

    def enclosing(p, pos):
        best = None
        for n, params, a, b in meths[p]:
            if a <= pos < b and (best is None or a > best[2]):
                best = (n, params, a, b)
        return best
    cmdtok = re.compile(r'\b(E_BC_CMD_\w+|E_BC_GET_\w+)\b')

    def sent_for(s, e):
        # a Device.DeviceCommand's sendCommand(): the command is postAsync's argument after the command object
        if e[0] != 'sendCommand':
            return []
        t = cmdtok.search(s, e[3], e[3] + 1500)
        return [t.group(1)] if t else []
    waits = defaultdict(Counter)
    site_names = {}
    wrappers = defaultdict(set)
    for p, s in files.items():
        if p.endswith('/JniAPI.java'):
            continue
        for m in re.finditer(r'JniAPI\.(\w+)\s*\(', s):
            nat = m.group(1)
            if nat not in native_names:
                continue
            args = call_args(s, m.end() - 1)
            if nat not in site_names and len(args) == len(native_params[nat]):
                site_names[nat] = [arg_name(a) for a in args]
            e = enclosing(p, m.start())
            if e:
                wrappers[e[0]].add(nat)
                for t in cmdtok.findall(s[m.start():e[3]]) + sent_for(s, e):
                    if t in reg:
                        waits[nat][t] += 2
    callers = re.compile(r'(?<!JniAPI\.)\b(' + '|'.join(w for w, nats in wrappers.items() if len(nats) <= 2) + r')\s*\(')
    # an operation's event (OperationProcessor.CallbackEvent) sends in onSendCommand and names the
    # command it waits for in getCommand()
    event_cmd = re.compile(r'BC_CMD_E\s+getCommand\s*\(\s*\)\s*\{\s*return\s+(?:BC_CMD_E\.)?(E_BC_CMD_\w+)')
    for p, s in files.items():
        ev = event_cmd.search(s)
        for m in callers.finditer(s):
            w = m.group(1)
            e = enclosing(p, m.start())
            if not e or e[0] == w:
                continue
            found = [t for t in cmdtok.findall(s[m.start():min(e[3], m.start() + 3000)]) + sent_for(s, e) if t in reg]
            if not found and ev and e[0] == 'onSendCommand' and ev.group(1) in reg:
                found = [ev.group(1)]
            for t in found:
                for n in wrappers[w]:
                    waits[n][t] += 1

    def verb_ok(nat, cmd):
        nt = tokens(nat)
        c = cmd.replace('E_BC_CMD_', '')
        if 'get' in nt[:1] and c.startswith('SET_'):
            return False
        if 'set' in nt[:1] and c.startswith('GET_'):
            return False
        return True

    def similarity(nat, cmd):
        nt = set(tokens(nat))
        ct = [t.lower() for t in cmd.replace('E_BC_CMD_', '').split('_')]
        ct = [{'sched': 'recordsched'}.get(t, t) for t in ct]
        if not ct:
            return 0
        return sum(1 for t in ct if t in nt) / len(ct)

    table = {}
    for ret, nat, ps in decls:
        if nat in OVERRIDES:
            if OVERRIDES[nat]:
                table[nat] = OVERRIDES[nat]
            continue
        if NOT_COMMANDS.match(nat):
            continue
        best = [c for c, _ in waits[nat].most_common() if verb_ok(nat, c)]
        if best:
            table[nat] = best[0]
            continue
        scored = sorted(((similarity(nat, c), c) for c in reg if verb_ok(nat, c)), reverse=True)
        if scored and scored[0][0] >= 0.99:
            table[nat] = scored[0][1]
    return reg, cb_params, table, site_names


def command_indexes(decls):
    """The argument of each native whose answer names back what the app asked: the command index
    (an int literal the app passes where the caller's answer handler reads CMD_INDEX_KEY, e.g.
    RecordHomeFragment's nativeRemoteSetRecordOverWriteOnly(handle, isOverWrite, 1)), or ECHO_ARGS."""
    params = {d[1]: [n for _, n in d[2]] for d in decls}
    out = {nat: params[nat].index(a) for nat, a in ECHO_ARGS.items() if nat in params}
    for p, s in read_sources().items():
        if p.endswith('/JniAPI.java') or 'CMD_INDEX_KEY' not in s:
            continue
        meths = methods_of(s)
        for m in re.finditer(r'JniAPI\.(\w+)\s*\(', s):
            if m.group(1) not in params:
                continue
            inner = [x for x in meths if x[2] <= m.start() < x[3]]
            end = max(inner, key=lambda x: x[2])[3] if inner else len(s)
            if 'CMD_INDEX_KEY' in s[m.start():end]:
                for j, a in enumerate(call_args(s, m.end() - 1)):
                    if re.fullmatch(r'\d+', a):
                        out[m.group(1)] = j
    return out


def family(cmd):
    c = cmd.replace('E_BC_CMD_', '')
    c = re.sub(r'^(GET|SET)_', '', c)
    return c


def channel_index(ps, not_arg=-1):
    # isTL: nativeTimelapseTaskSearch's channel (Channel.remoteTimelapseTaskSearch passes its id);
    # devCfg: nativeTimelapseDateSearch's (Channel.timeLapseDateSearch); not_arg: a command index
    # declared as a channel
    for i, (t, n) in enumerate(ps):
        if t == 'int' and i != not_arg and re.match(r'^(channelNumber|channelId|nChannelIndex|iChannel|nIspChannel|nChannel|nChannelId|channel|isTL|devCfg)$', n):
            return i
    return -1


def jsig(t):
    base = {'int': 'I', 'boolean': 'Z', 'long': 'J', 'float': 'F', 'double': 'D', 'byte': 'B', 'short': 'S',
            'char': 'C', 'String': 'Ljava/lang/String;'}
    if t.endswith('[]'):
        return '[' + jsig(t[:-2])
    return base.get(t, 'Ljava/lang/Object;')


def fill_rules(decls, reg, cb_params, table, site_names):
    """For each get-callback parameter, the set natives' arguments (native, index) that carry it."""
    by_family = defaultdict(list)
    for ret, nat, ps in decls:
        cmd = table.get(nat)
        if cmd and '_SET_' in cmd or (cmd and re.match(r'E_BC_CMD_(SET|BASE_SET)', cmd or '')):
            by_family[family(cmd)].append((nat, ps))
    rules = []  # (cls, meth, cmd, param index, native, arg index)
    for cmd, lst in reg.items():
        # an answer echoes what it was asked (e.g. the day range of a search)
        echo = [(nat, ps) for ret, nat, ps in decls if table.get(nat) == cmd]
        sources = []
        if re.match(r'E_BC_CMD_(GET|BASE_GET)_', cmd):
            fam = family(cmd)
            sources = list(by_family.get(fam, []))
            for alias in FAMILY_ALIASES.get(fam, []):
                sources += by_family.get(alias, [])
        for cls, meth in lst:
            for i, (t, n) in enumerate(cb_params.get((cls, meth), [])):
                if i == 0 or (i == 1 and t == 'int'):  # the command and answer code (getFtpConfigCallback has none: its server)
                    continue
                want = norm_variants(n)
                for syn_key in list(want):
                    for s in SYNONYMS.get(syn_key, []):
                        want.add(s)
                for nat, ps in sources + echo:
                    names = site_names.get(nat) or [None] * len(ps)
                    for j, (pt, pn) in enumerate(ps):
                        if j == 0 or (j == channel_index(ps) and (nat, ps) not in echo):
                            continue
                        cand = set()
                        if names[j]:
                            cand |= norm_variants(names[j])
                        if nat not in CALL_SITE_NAMED:
                            cand |= norm_variants(pn)
                        if want & cand:
                            rules.append((cls, meth, cmd, i, nat, j))
                            break
                extra = EXTRA_RULES.get((cls, meth, n))
                for ret, nat, ps in decls if extra else []:
                    if nat == extra[0]:  # the argument by the native's name for it, else by the app's
                        pns = [pn for _, pn in ps]
                        rules.append((cls, meth, cmd, i, nat, pns.index(extra[1]) if extra[1] in pns
                                      else site_names[nat].index(extra[1])))
    return rules


def unlinked(decls, reg, cb_params, table, site_names, rules):
    """The set/get pairs no rule links, by family (GET_X/SET_X): a set's arguments that no get reads
    (but the device and channel) and, in a family that has a set, the get-callbacks' parameters that
    no set fills and that FACTS does not give (the command and answer code aside)."""
    params = {d[1]: d[2] for d in decls}
    read, filled = defaultdict(set), defaultdict(set)
    for cls, meth, cmd, i, nat, j in rules:
        read[nat].add(j)
        filled[(cls, meth)].add(i)
    sets, gets = defaultdict(list), defaultdict(list)
    for nat, cmd in table.items():
        if re.match(r'E_BC_CMD_(BASE_)?SET_', cmd):
            sets[family(cmd)].append(nat)
    for cmd, lst in reg.items():
        if re.match(r'E_BC_CMD_(BASE_)?GET_', cmd):
            gets[family(cmd)] += [(cls, meth) for cls, meth in lst if (cls, meth) not in HELD]
    out = []
    for fam in sorted(sets):
        free_sets = ['%s(%s)' % (nat, ', '.join(n for j, (_, n) in enumerate(params[nat])
                                                if j and j != channel_index(params[nat]) and j not in read[nat]))
                     for nat in sets[fam]]
        free_sets = [f for f in free_sets if not f.endswith('()')]
        free_gets = []
        for cls, meth in gets.get(fam, []):
            ps = [n for i, (t, n) in enumerate(cb_params.get((cls, meth), []))
                  if i > 1 and i not in filled[(cls, meth)] and (cls, meth, n) not in FACTS]
            if ps:
                free_gets.append('%s.%s(%s)' % (cls, meth, ', '.join(ps)))
        if free_sets or free_gets:
            out.append('%s: set %s; get %s' % (fam, ' '.join(free_sets) or '-', ' '.join(free_gets) or '-'))
    return out
