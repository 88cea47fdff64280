/*
 * Maps each integer command or callback code to an enum constant. Each constant carries a timeout,
 * a flag saying whether login is needed, four string resource IDs (waiting, failed, succeeded and
 * title text) and a mutable state. getEnumByValue turns an incoming int into a constant by
 * scanning every constant in declaration order. The string getters turn the stored IDs into text
 * through Utility.getResString only when they are called. Each constant is a single instance for
 * the whole process, so any setter call changes what every later reader of that constant sees.
 * That includes setValue, which changes the number getEnumByValue matches.
 */
package com.android.bc.api;

import android.content.Context;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Every row passes seven constructor arguments in this order: value, timeout, login flag, then the
 * waiting, failed, succeeded and title resource IDs. Declaration order fixes ordinal() and the
 * order of values(), and that order decides the winner in getEnumByValue when two constants share
 * a value.
 */
public enum BC_CMD_E {
    /**
     * The negative codes begin here. They run from -2000 to -2014 in this block, then -3001 to
     * -3003, then -4000 to -4016. They go through the same lookup as the positive codes, so
     * distinct numbers are all that keeps the two ranges apart.
     */
    E_BC_CMD_DATA_RETURN(-2000, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DEVICE_FORCE_SEARCH(-2001, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DEVICE_AUTO_SEARCH(-2002, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DEVICE_STOP_AUTO_SEARCH(-2003, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_LIVE_DIRECT_BUF(-2004, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_LIVE_VIDEO_DATA(-2005, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_LIVE_AUDIO_DATA(-2006, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * -2007 and -2008 are not declared between these rows, so getEnumByValue returns null for
     * either of them.
     */
    E_BC_CMD_PLAYBACK_DIRECT_BUF(-2009, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_PLAYBACK_VIDEO_DATA(-2010, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_PLAYBACK_AUDIO_DATA(-2011, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_RECORD_INFO(-2012, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_GET_BATTERY_INFO_HTTP(-2013, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_GET_PLAYBACK_COVERS(-2014, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * A second negative block runs from -3001 to -3003. -3000 is not declared, so a lookup of
     * -3000 returns null.
     */
    E_BC_CMD_GET_WIFI_INFO_UID_LIST_CALLBACK(-3001, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_CHANNEL_ENCODE_TABLE(-3002, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    JNI_LIST_MULTI_CAMERA_UPDATE_STATUS_CALLBACK(-3003, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This block runs without gaps from -4000 to -4016, seventeen rows with seventeen distinct
     * values, so each code in that range maps to exactly one constant.
     */
    E_BC_CMD_UPDATE_DEVICE_LIST(-4000, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TALK_STATE_CHANGE(-4001, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    NOTIFY_NEW_VERSION_STATE_CHANGE(-4002, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    NOTIFY_BATTERY_MSG_STATE_CHANGE(-4003, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    DEVICE_NAME_CHANGE(-4004, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    BATTERY_INFO_CHANGE(-4005, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    BATTERY_ABNORMAL_STATE_CHANGE(-4006, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    BATTERY_LOW_POWER_STATE_CHANGE(-4007, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    SLIDER_ADVERTISE_GET_SUCCESS(-4008, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    GET_HAS_NEW_CLOUD_FW(-4009, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    GET_COLOR_MODE(-4010, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    ACCOUNT_LOGOUT(-4011, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    PUSH_OFF(-4012, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    STORAGE_PER_GRANTED_RESULT_FIRST_LAUNCH(-4013, 5, true, R.string.nothing,R.string.nothing,R.string.nothing,R.string.nothing),
    NEED_URGENT_UPLOAD_UPDATE(-4014, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED(-4015, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    DEVICE_LIST_SHOW_REGISTER_TIP(-4016, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * The positive codes start at 2001. Apart from the two rows that carry 9001, every positive
     * value lies between 2001 and 2275. The common row shape is timeout 5, login flag true, and
     * R.string.nothing in all four text slots, so only the rows that differ from it need close
     * reading.
     */
    E_BC_CMD_GET_OSD(2001, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_OSD(2002, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_COLOR(2003, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_COLOR(2004, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_VILOST(2005, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_VILOST(2006, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_MOTION(2007, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_MOTION(2008, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_BLIND(2009, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_BLIND(2010, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_COVER(2011, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_COVER(2012, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This is the first row with real status text. getWaitString and getFailedString resolve to
     * image-info messages, while the succeeded and title slots stay R.string.nothing.
     */
    E_BC_CMD_GET_CAMERA(2013, 5, true, R.string.image_config_page_geting_image_info, R.string.image_config_page_get_image_info_failed, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_CAMERA(2014, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_DST(2015, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_DST(2016, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_EMAIL(2017, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_EMAIL(2018, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_COMPRESS(2019, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_COMPRESS(2020, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_SYS(2021, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_SYS(2022, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * Like the camera row, this row fills only the waiting and failed slots, with system-info
     * messages, so getSucceedString still resolves R.string.nothing for it.
     */
    E_BC_CMD_GET_VERSION(2023, 5, true, R.string.system_config_page_get_system_info, R.string.system_config_page_get_system_info_failed, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ENC_PROFILE(2024, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_OUTPUT(2025, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_OUTPUT(2026, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ADVRECORD(2027, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_ADVRECORD(2028, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RECORDSCHED(2029, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_RECORDSCHED(2030, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2031 and 2032 are skipped, so a lookup of either returns null.
     */
    E_BC_CMD_GET_LINKTYPE(2033, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_LINKTYPE(2034, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_PPPOECFG(2035, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_PPPOECFG(2036, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_LOCAL(2037, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_LOCAL(2038, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_UPNPSTATE(2039, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_UPNPSTATE(2040, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_NORMAL_PORT(2041, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_NORMAL_PORT(2042, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_NTPCFG(2043, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_NTPCFG(2044, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_DDNSCFG(2045, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_DDNSCFG(2046, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_IPFILTER(2047, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_IPFILTER(2048, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_HDDFULL_EXPCFG(2049, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_HDDFULL_EXPCFG(2050, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_HDDERR_EXPCFG(2051, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_HDDERR_EXPCFG(2052, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_NETDISCONNECT_EXPCFG(2053, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_NETDISCONNECT_EXPCFG(2054, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_IPCONFLICT_EXPCFG(2055, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_IPCONFLICT_EXPCFG(2056, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_PTZCFG(2057, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_PTZCFG(2058, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This is one of the few rows that fills the waiting, failed and succeeded slots all at once.
     * Its title slot is R.string.nothing, as it is in every row.
     */
    E_BC_CMD_INIT_HDD(2059, 5, true, R.string.hdd_config_page_init_hdd, R.string.hdd_config_page_init_hdd_failed, R.string.hdd_config_page_init_hdd_succeeded, R.string.nothing),
    E_BC_CMD_GET_HDD_CFG(2060, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_AUTOREBOOT_CFG(2061, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_AUTOREBOOT_CFG(2062, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_PERFORMANCE(2063, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_FTPCFG(2064, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_FTPCFG(2065, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_FTPTASK(2066, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_FTPTASK(2067, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_USERCFG(2068, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_USERCFG(2069, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_USER_ONLINE(2070, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_USER_ONLINE(2071, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_REPLAY_SEEK_TIME(2072, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_WIFI_INFO(2073, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_WIFI_INFO(2074, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ALARMINCFG(2075, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_ALARMINCFG(2076, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ALARMOUTCFG(2077, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_ALARMOUTCFG(2078, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_BOOTPWD_STATE(2079, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_BOOTPWD_STATE(2080, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_VTALARMIN(2081, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_VTALARMIN(2082, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_FDALARMIN(2083, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_FDALARMIN(2084, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_IDALARMIN(2085, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_IDALARMIN(2086, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This is the only row with timeout 12, which equals CMD_TIME_OUT_DEVICE_OPEN; every other row
     * uses 5, which equals CMD_TIME_OUT_COMMON. It is one of four rows with the login flag false;
     * the others are E_BC_CMD_LOGOUT, E_BC_CMD_STOP_REALPLAY and E_BC_CMD_STOP_LOCAL_RECORD. It
     * also fills all three status strings.
     */
    E_BC_CMD_LOGIN(2087, 12, false, R.string.devices_page_logining_device, R.string.devices_page_device_status_login_failed, R.string.devices_page_device_status_login_succeeded, R.string.nothing),
    /**
     * The login flag is false here, which sets this row apart from the common shape; its timeout
     * stays at 5.
     */
    E_BC_CMD_LOGOUT(2088, 5, false, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_REALPLAY(2089, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * The login flag is false, one of the four rows that differ from the common shape only in this
     * flag and not in timeout or text.
     */
    E_BC_CMD_STOP_REALPLAY(2090, 5, false, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_UPGRADE(2091, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_PLAYBACKBYNAME(2092, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_STOPPLAYBACKBYNAME(2093, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_PLAYBACKBYTIME(2094, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_STOPPLAYBACKBYTIME(2095, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DOWNLOAD(2096, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DOWNLOAD_STOP(2097, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GETLOG(2098, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_EXPORT(2099, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_IMPORT(2100, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This row and the restore row fill only the waiting and failed slots, so getSucceedString
     * resolves R.string.nothing for both.
     */
    E_BC_CMD_REBOOT(2101, 5, true, R.string.remote_config_rebooting, R.string.remote_config_reboot_failed, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RECFILEDATE(2102, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_RESTORE(2103, 5, true, R.string.remote_config_restoring, R.string.remote_config_restore_failed, R.string.nothing, R.string.nothing),
    /**
     * This row fills waiting, failed and succeeded text, so all three state getters return
     * distinct messages for it.
     */
    E_BC_CMD_EMAILTEST(2104, 5, true, R.string.email_setting_page_set_email_test, R.string.email_setting_page_set_email_test_failed, R.string.email_setting_page_set_email_test_succeeded, R.string.nothing),
    E_BC_CMD_SHUTDOWN(2105, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_MANALARM(2106, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_MANALARM(2107, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_PTZ_CONTROL(2108, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_PUSH_ADD(2109, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_PUSH_DEL(2110, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RFSENSOR(2111, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_RFSENSOR(2112, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SEARCH_RECFILES(2113, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_CONNECTION_TEST(2114, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_RECONNECT(2115, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ABILITY(2116, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_IFRAME_PREVIEW(2117, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_IFRAME_REPLAY(2118, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_CAMERA_STATE(2119, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ADVANCED_PORTS(2120, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_ADVANCED_PORTS(2121, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_UID(2122, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This row and the next fill waiting and failed text only.
     */
    E_BC_CMD_ONLINE_UPDATE(2123, 5, true, R.string.update_config_page_updating, R.string.update_config_page_update_failed, R.string.nothing, R.string.nothing),
    E_BC_CMD_FORCE_PASSWORD(2124, 5, true, R.string.remote_config_modify_password_page_modifying_password, R.string.remote_config_modify_password_page_modifying_password_failed, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_ABILITY(2125, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_PRESET(2126, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_PRESET(2127, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_CRUISE(2128, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_CRUISE(2129, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_DEFAULT_CAMERA(2130, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_UPGRADE_PROGRESS(2131, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2132 is skipped between this row and the previous one. This row fills all three status
     * slots.
     */
    E_BC_CMD_WIFI_TEST(2133, 5, true, R.string.wifi_config_page_set_wifi_test, R.string.wifi_config_page_set_wifi_test_failed, R.string.wifi_config_page_set_wifi_test_succeeded, R.string.nothing),
    E_BC_CMD_FTP_TEST(2134, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_SCAN_AP(2135, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_EXPORT_PROGRESS(2136, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_IMPORT_PROGRESS(2137, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_LOCAL_RECORD(2138, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * The login flag is false, the last of the four rows that set it so.
     */
    E_BC_CMD_STOP_LOCAL_RECORD(2139, 5, false, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_CONFIG_LIVE(2140, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_STOP_CONFIG_LIVE(2141, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_START_ALARM_REPORT(2142, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_STOP_ALARM_REPORT(2143, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_ALARM_REPORT(2144, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DOWNLOAD_CUT(2145, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DOWNLOAD_CUT_STOP(2146, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DOWNLOAD_PROGRESS(2147, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_DOWNLOAD_CUT_PROGRESS(2148, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_CAMERA_CFG(2149, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_CAMERA_CFG(2150, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_LED_STATE(2151, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_LED_STATE(2152, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_PTOP_CFG(2153, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_PTOP_CFG(2154, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TALK_OPEN(2155, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TALK_CLOSE(2156, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_TALK_ABILITY(2157, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TALK_FDX_STREAM(2158, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SNAP(2159, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GOTO_PRESET(2160, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_USER_ABILITY(2161, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_WIFI_SIGNAL(2162, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_AUTO_UPDATE(2163, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_AUTO_UPDATE(2164, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ONLINE_NEW_FIRMWARE(2165, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2166 and 2167 are skipped, so both return null from getEnumByValue.
     */
    E_BC_CMD_GET_EMAIL_TASK(2168, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_EMAIL_TASK(2169, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_PUSH_TASK(2170, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_PUSH_TASK(2171, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RF_CFG(2172, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_RF_CFG(2173, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_BATTERY_ELECTRICITY(2174, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_RF_ALARM_STATUS(2175, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_ONLINE_UPDATE_STATUS(2176, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_AUTO_FOCUS(2177, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_AUTO_FOCUS(2178, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This is the last row with real text; it fills only the waiting and failed slots.
     */
    E_BC_CMD_GET_CROP_CFG(2179, 5, true, R.string.live_page_toolbar_clip_accessing_info, R.string.live_page_toolbar_clip_access_info_failed, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_CROP_CFG(2180, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_CROP_SNAP(2181, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2182 is skipped before this row.
     */
    E_BC_CMD_GET_AUDIO_TASK(2183, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_AUDIO_TASK(2184, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2185 through 2190 are skipped, six undeclared codes that all return null.
     */
    E_BC_CMD_GET_AP_MODE_INFO(2191, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_REPORT_DEVICE_EXCEPTION(2192, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_BASE_REPORT_ONLINE_DEVICE(2193, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_BASE_DELETE_ONLINE_DEVICE(2194, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2199 is declared ahead of 2195 to 2198. Lookup compares values, not positions, so this only
     * shifts ordinal() and the order of values(), not what getEnumByValue returns.
     */
    E_BC_CMD_BASE_SET_RF_ALARM_STATUS(2199, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_BASE_GET_RF_CFG(2195, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_BASE_SET_RF_CFG(2196, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_BASE_GET_WIFI_QRCODE(2197, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_BASE_RESPONSE_LIVE_TIME(2198, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_REPORT_BATTERY_INFO_LIST(2200, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_BATTERY_INFO(2201, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_DEVICE_NAME(2202, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2203 is declared further down, after the two 9001 rows, and 2204 is not declared anywhere.
     */
    E_BC_CMD_GET_3G_4G_INFO(2205, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_REPORT_3G_4G_INFO(2206, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_SIM_MODULE_INFO(2207, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_SIM_MODULE_INFO(2208, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_BATTERY_ANALYSIS(2209, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_CLOUD_INFO(2210, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_BIND_CLOUD(2211, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_CLOUD_CFG(2212, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_CLOUD_CFG(2213, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RINGTONE_FILE_INFO(2214, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_IMPORT_RINGTONE(2215, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_IMPORT_RINGTONE_PROGRESS(2216, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SAVE_RINGTONE(2217, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_MANUAL_RING_DOWN(2218, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RINGTONE_CFG(2219, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_RINGTONE_CFG(2220, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_MUTE_ALARM_AUDIO(2221, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RINGTONE_ABILITY(2222, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This row and the next both carry 9001. getEnumByValue stops at the first match in
     * declaration order, so while the values stay as declared, 9001 resolves to this constant and
     * never to E_BC_CMD_LOGIN_INFO_CHANGE.
     */
    E_BC_CMD_CONNECTION_STATE_CHANGE(9001, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_LOGIN_INFO_CHANGE(9001, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This row is placed out of numeric order; it still resolves by its value 2203, and the
     * out-of-order position only changes its ordinal.
     */
    E_BC_CMD_SET_ISP_DAY_NIGHT_MODE(2203, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SEARCH_ALARM_VIDEOS(2223, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_NAS_BIND(2224, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_NAS_UNBIND(2225, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_NAS_GET_BIND_INFO(2226, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_SIGNATURE_LOGIN_CFG(2227, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_SIGNATURE_LOGIN_CFG(2228, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2229 is skipped before this row.
     */
    E_BC_CMD_WITHOUT_INTERATION_REPORT(2230, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_FLOODLIGHT_MANUAL(2231, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_FLOODLIGHT_TASK(2232, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_FLOODLIGHT_TASK(2233, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_REPORT_FLOODLIGHT_STAT(2234, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2235 and 2236 are skipped before this row.
     */
    E_BC_CMD_GET_ZOOM_FOCUS_INFO(2237, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_START_ZOOM_FOCUS(2238, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_DAY_NIGHT_THRESHOLD(2239, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_DAY_NIGHT_THRESHOLD(2240, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_COVER_PREVIEW(2241, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_AI_CFG(2242, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_AI_CFG(2243, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_SMB_CFG(2244, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_SMB_CFG(2245, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * 2246 is skipped. This row and the next both carry 2247, so while the values stay as
     * declared, getEnumByValue(2247) returns this earlier GET row and never the SET row. 2248 is
     * not declared.
     */
    E_BC_CMD_GET_NAS_CFG(2247, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_NAS_CFG(2247, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_BUZZER_TASK(2249, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_BUZZER_TASK(2250, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_RECORD_ENABLE(2251, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_RECORD_ENABLE(2252, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_EMAIL_ENABLE(2253, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_EMAIL_ENABLE(2254, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_PUSH_ENABLE(2255, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_PUSH_ENABLE(2256, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_FTP_ENABLE(2257, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_FTP_ENABLE(2258, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_BUZZER_ENABLE(2259, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_BUZZER_ENABLE(2260, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_CHN_VERSION(2261, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_GET_TIMELAPSE_CFG(2262, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_SET_TIMELAPSE_CFG(2263, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_TASK_SEARCH(2264, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_DATE_SEARCH(2265, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_MP4_SEARCH(2266, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN(2267, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE(2268, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_JPG_SEARCH_CLOSE(2269, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_DOWNLOAD(2270, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS(2271, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_DOWNLOAD_STOP(2272, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_FILE_COVER(2273, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    E_BC_CMD_TIMELAPSE_TASK_DELETE(2274, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing),
    /**
     * This is the last constant, value 2275. The semicolon closes the constant list so that fields
     * and methods can follow.
     */
    E_BC_CMD_TIMELAPSE_FIlE_DELETE(2275, 5, true, R.string.nothing, R.string.nothing, R.string.nothing, R.string.nothing);

    /**
     * Equals the literal timeout written into every row except E_BC_CMD_LOGIN. The rows pass the
     * number itself rather than reading this field, so changing this value does not change any
     * row's timeout.
     */
    public static final int CMD_TIME_OUT_COMMON = 5;
    /**
     * Equals the literal 12 given to E_BC_CMD_LOGIN. As with the common value, that row does not
     * read this field.
     */
    public static final int CMD_TIME_OUT_DEVICE_OPEN = 12;

    /**
     * Tag for the two error logs this enum writes, one in the lookup loop and one in
     * getTitleString.
     */
    private static final String TAG = "BC_CMD_E";

    /**
     * The number getEnumByValue matches against. It is not final, so setValue can change which
     * code maps to this constant for the rest of the process.
     */
    private int mValue;
    /**
     * Each row sets this to 5 or 12, and only setTimeOut changes it afterwards. This enum never
     * reads it itself; it only hands it out through getTimeOut.
     */
    private int mTimeOut;                  //网络接口去请求直到超时的时间
    /**
     * Each row passes true except the four rows named on the login row. Only setIsNeedLogin
     * changes it.
     */
    private boolean mIsNeedLogin;           //调用这条命令的时候是否需要登录（需要传参是否，登录后才调用去回调等）
    //用户提示信息string
    private  int mStateWaitingRes;          //loading中的提示字符串资源ID
    private int mStateFailedRes;            //失败提示字符串资源ID
    private int mStateSucceedRes;           //成功提示字符串资源ID
    /**
     * Every row passes R.string.nothing here. getTitleString therefore resolves that resource
     * unless setTitleStringRes has replaced the ID.
     */
    private int mTitleStringRes;            //标题

    /**
     * Per-constant state that is changed only through setState. Each constant is one shared
     * instance, so two uses of the same command at once read and overwrite the same state.
     */
    private BC_CMD_STATE_E mState;

    /**
     * Runs once per constant while the enum class initializes. The arguments go one to one into
     * the fields with no range or resource check, and the parameter named isLogin fills
     * mIsNeedLogin.
     */
    BC_CMD_E(int value, int timeOut, boolean isLogin, int stateWaitingRes, int stateFailedRes, int stateSucceedRes, int titleStringRes) {
        mValue = value;
        mTimeOut = timeOut;
        mIsNeedLogin = isLogin;
        mStateWaitingRes = stateWaitingRes;
        mStateFailedRes = stateFailedRes;
        mStateSucceedRes = stateSucceedRes;
        mTitleStringRes = titleStringRes;

        // State is not a constructor argument. Every constant starts in BC_CMD_STATE_NONE and
        // afterwards keeps whatever setState last wrote.
        mState = BC_CMD_STATE_E.BC_CMD_STATE_NONE;
    }

    /**
     * Linear scan that returns the first constant whose current getValue() equals value, or null
     * when none matches. Callers must handle null for undeclared codes such as 2031 or -2007. For
     * example, 2087 walks the array until E_BC_CMD_LOGIN and returns it. 9001 returns
     * E_BC_CMD_CONNECTION_STATE_CHANGE because that constant is reached before
     * E_BC_CMD_LOGIN_INFO_CHANGE.
     */
    public static BC_CMD_E getEnumByValue(int value) {
        // values() returns a fresh copy of the constant array in declaration order, so each lookup
        // allocates an array holding all the constants before the scan starts.
        BC_CMD_E[] arr = BC_CMD_E.values();
        BC_CMD_E ret = null;
        for (BC_CMD_E e : arr) {
            if (e == null) {
                Log.e(TAG, "(getEnumByValue) --- cmd is null");
                continue;
            }
            // The match uses getValue(), so a number set through setValue is what gets matched,
            // not the declared one. Setting two constants to the same number makes the
            // earlier-declared one shadow the other.
            if (value == e.getValue()) {
                ret = e;
                // Breaking at the first hit is what makes the earliest declared constant win when
                // values repeat, as they do for 9001 and 2247.
                break;
            }
        }

        // Stays null when the loop finds no constant with this value. There is no fallback
        // constant.
        return ret;
    }

    /**
     * Resolves mStateFailedRes through Utility.getResString on each call. For rows that pass
     * R.string.nothing, the result is whatever text that resource holds.
     */
    public String getFailedString() {
        return Utility.getResString(mStateFailedRes);
    }

    /**
     * Same resolution for the succeeded slot. Only the INIT_HDD, LOGIN, EMAILTEST and WIFI_TEST
     * rows supply a real ID here.
     */
    public String getSucceedString() {
        return Utility.getResString(mStateSucceedRes);
    }

    /**
     * Same resolution for the waiting slot, which every row with real text fills.
     */
    public String getWaitString() {
        return Utility.getResString(mStateWaitingRes);
    }

    /**
     * The context is only null-checked and never passed on. A null context logs an error and
     * returns an empty string; any other context resolves mTitleStringRes through
     * Utility.getResString, just as the other string getters do without a context.
     */
    public String getTitleString(Context context) {
        if (context == null) {
            Log.e(TAG, "(getStateString) --- is null");
            return "";
        }
        String strCMD = Utility.getResString(mTitleStringRes);
        return strCMD;
    }

    /**
     * Returns the current value, which getEnumByValue compares against. It equals the declared
     * number unless setValue has run.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Changes the code for this constant process-wide. Later lookups of the old number no longer
     * find it, and lookups of the new number may now find it, or an earlier constant may shadow
     * it.
     */
    public void setValue(int value) {
        mValue = value;
    }

    /**
     * Returns the stored number, 5 or 12 unless setTimeOut has changed it. The unit is set by
     * whichever code reads it, not here.
     */
    public int getTimeOut() {
        return mTimeOut;
    }

    /**
     * The change is shared by every user of this constant for the rest of the process; no bound or
     * sign check is applied.
     */
    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    /**
     * Returns false only for the four rows declared with false, unless setIsNeedLogin has changed
     * the flag.
     */
    public boolean isNeedLogin() {
        return mIsNeedLogin;
    }

    /**
     * Overwrites the flag for every later caller of this constant process-wide.
     */
    public void setIsNeedLogin(boolean isNeedLogin) {
        mIsNeedLogin = isNeedLogin;
    }

    /**
     * Returns the resource ID itself, not text; getFailedString gives the resolved string.
     */
    public int getStateFailedRes() {
        return mStateFailedRes;
    }

    /**
     * Replaces the ID that getFailedString resolves from then on, for every user of this constant.
     */
    public void setStateFailedRes(int stateFailedRes) {
        mStateFailedRes = stateFailedRes;
    }

    /**
     * Returns the raw ID behind getSucceedString.
     */
    public int getStateSucceedRes() {
        return mStateSucceedRes;
    }

    /**
     * Replaces the ID that getSucceedString resolves from then on.
     */
    public void setStateSucceedRes(int stateSucceedRes) {
        mStateSucceedRes = stateSucceedRes;
    }

    /**
     * Returns the raw ID behind getWaitString.
     */
    public int getStateWaitingRes() {
        return mStateWaitingRes;
    }

    /**
     * Replaces the ID that getWaitString resolves from then on.
     */
    public void setStateWaitingRes(int stateWaitingRes) {
        mStateWaitingRes = stateWaitingRes;
    }

    /**
     * Returns BC_CMD_STATE_NONE until setState is first called for this constant.
     */
    public BC_CMD_STATE_E getState() {
        return mState;
    }

    /**
     * Writes the one shared state of this constant; any other code holding the same constant sees
     * the new value on its next read.
     */
    public void setState(BC_CMD_STATE_E state) {
        mState = state;
    }

    /**
     * Returns R.string.nothing for every row unless setTitleStringRes has changed it.
     */
    public int getTitleStringRes() {
        return mTitleStringRes;
    }

    /**
     * Replaces the ID that getTitleString resolves, but only when that method gets a non-null
     * context.
     */
    public void setTitleStringRes(int titleStringRes) {
        mTitleStringRes = titleStringRes;
    }
}
