/*
 * Maps DBChannelInfo objects to rows of the DBCHANNEL_INFO SQLite table through greenDAO's
 * AbstractDao, using a Long primary key. The column layout is spelled out four times, in parallel.
 * Properties gives each field an ordinal and a column name, and createTable declares the columns
 * in that order. bindValues writes each field to the statement slot at ordinal plus one, and both
 * readEntity methods read cursor column offset plus ordinal. Null fields become SQL NULL, Boolean
 * fields travel as INTEGER 1 or 0, and after an insert the generated row id is copied back into
 * the entity, where getKey and readKey expose it to the base class.
 */
package com.bc.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBCHANNEL_INFO".
*/
public class DBChannelInfoDao extends AbstractDao<DBChannelInfo, Long> {

    /**
     * Table name for greenDAO callers. createTable and dropTable write the same name as their own
     * quoted literal instead of using this constant, so renaming the table means editing all three
     * places.
     */
    public static final String TABLENAME = "DBCHANNEL_INFO";

    /**
     * Properties of entity DBChannelInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, field name, primary-key flag and SQL column
         * name. Ordinals 0 to 57 must equal the column positions in createTable and readEntity,
         * and must be one less than the parameter index in bindValues. Only this entry has the
         * primary-key flag set, and its column _id is the one readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * deviceID is declared with the primitive long.class, unlike the wrapper types used
         * everywhere else. This matches its NOT NULL column and the unconditional bind and read of
         * this field in the methods below.
         */
        public final static Property DeviceID = new Property(1, long.class, "deviceID", false, "DEVICE_ID");
        public final static Property ChannelIndex = new Property(2, Integer.class, "channelIndex", false, "CHANNEL_INDEX");
        public final static Property OsdName = new Property(3, String.class, "osdName", false, "OSD_NAME");
        public final static Property IsSel = new Property(4, Integer.class, "isSel", false, "IS_SEL");
        public final static Property IsAlarmSel = new Property(5, Integer.class, "isAlarmSel", false, "IS_ALARM_SEL");
        public final static Property StreamSel = new Property(6, Integer.class, "streamSel", false, "STREAM_SEL");
        /**
         * Boolean properties such as this one have no boolean SQL type behind them. The column is
         * INTEGER and holds 1 for true, 0 for false, or NULL when the entity field is null.
         */
        public final static Property IsSupportPtzPreset = new Property(7, Boolean.class, "isSupportPtzPreset", false, "IS_SUPPORT_PTZ_PRESET");
        public final static Property IsSupportPt = new Property(8, Boolean.class, "isSupportPt", false, "IS_SUPPORT_PT");
        public final static Property IsSupportZoomAndFocus = new Property(9, Boolean.class, "isSupportZoomAndFocus", false, "IS_SUPPORT_ZOOM_AND_FOCUS");
        /**
         * The column name IS_SUPPORT_LEDCTR does not split the field name at every capital letter.
         * Queries must use the column string given here, not one derived from the field name.
         */
        public final static Property IsSupportLEDCtr = new Property(10, Boolean.class, "isSupportLEDCtr", false, "IS_SUPPORT_LEDCTR");
        public final static Property IsSupportCropSnap = new Property(11, Boolean.class, "isSupportCropSnap", false, "IS_SUPPORT_CROP_SNAP");
        public final static Property IsSupportCameraMode = new Property(12, Boolean.class, "isSupportCameraMode", false, "IS_SUPPORT_CAMERA_MODE");
        public final static Property IsSupportAudio = new Property(13, Boolean.class, "isSupportAudio", false, "IS_SUPPORT_AUDIO");
        public final static Property IsSupportExtenStream = new Property(14, Boolean.class, "isSupportExtenStream", false, "IS_SUPPORT_EXTEN_STREAM");
        public final static Property IsSupportExtenStreamCfg = new Property(15, Boolean.class, "isSupportExtenStreamCfg", false, "IS_SUPPORT_EXTEN_STREAM_CFG");
        public final static Property IsSupportClip = new Property(16, Boolean.class, "isSupportClip", false, "IS_SUPPORT_CLIP");
        public final static Property PlaybackStreamSel = new Property(17, Integer.class, "playbackStreamSel", false, "PLAYBACK_STREAM_SEL");
        public final static Property IsUserDeselected = new Property(18, Boolean.class, "isUserDeselected", false, "IS_USER_DESELECTED");
        public final static Property IsSupportIndicatorLight = new Property(19, Boolean.class, "isSupportIndicatorLight", false, "IS_SUPPORT_INDICATOR_LIGHT");
        public final static Property IsSupportTalk = new Property(20, Boolean.class, "isSupportTalk", false, "IS_SUPPORT_TALK");
        public final static Property IsOnlineChannelOfBase = new Property(21, Boolean.class, "isOnlineChannelOfBase", false, "IS_ONLINE_CHANNEL_OF_BASE");
        public final static Property BaseOnlineChannelUID = new Property(22, String.class, "baseOnlineChannelUID", false, "BASE_ONLINE_CHANNEL_UID");
        public final static Property BaseOnlineChannelName = new Property(23, String.class, "baseOnlineChannelName", false, "BASE_ONLINE_CHANNEL_NAME");
        /**
         * EXCESS_PIREVENT_LAST_READ_TIME likewise keeps PIREVENT together. This is a Long
         * property, the only nullable 64-bit value besides the id.
         */
        public final static Property ExcessPIREventLastReadTime = new Property(24, Long.class, "excessPIREventLastReadTime", false, "EXCESS_PIREVENT_LAST_READ_TIME");
        public final static Property IsBaseChannelPIROpen = new Property(25, Boolean.class, "isBaseChannelPIROpen", false, "IS_BASE_CHANNEL_PIROPEN");
        public final static Property IsSupportMotion = new Property(26, Boolean.class, "isSupportMotion", false, "IS_SUPPORT_MOTION");
        public final static Property IsCharge = new Property(27, Boolean.class, "isCharge", false, "IS_CHARGE");
        public final static Property SupportDayNightType = new Property(28, Boolean.class, "supportDayNightType", false, "SUPPORT_DAY_NIGHT_TYPE");
        public final static Property SongUidType = new Property(29, Integer.class, "songUidType", false, "SONG_UID_TYPE");
        public final static Property ChannelRfVersion = new Property(30, Integer.class, "channelRfVersion", false, "CHANNEL_RF_VERSION");
        public final static Property ChannelRfNum = new Property(31, Integer.class, "channelRfNum", false, "CHANNEL_RF_NUM");
        public final static Property IsBatteryCamera = new Property(32, Boolean.class, "isBatteryCamera", false, "IS_BATTERY_CAMERA");
        public final static Property BatteryPercent = new Property(33, Integer.class, "batteryPercent", false, "BATTERY_PERCENT");
        public final static Property BatteryPluginType = new Property(34, Integer.class, "batteryPluginType", false, "BATTERY_PLUGIN_TYPE");
        public final static Property DayNightType = new Property(35, Integer.class, "dayNightType", false, "DAY_NIGHT_TYPE");
        public final static Property BatteryDurationForLive = new Property(36, Integer.class, "batteryDurationForLive", false, "BATTERY_DURATION_FOR_LIVE");
        public final static Property IsSupportAudioAlarmEnable = new Property(37, Boolean.class, "isSupportAudioAlarmEnable", false, "IS_SUPPORT_AUDIO_ALARM_ENABLE");
        public final static Property IsSupportAudioAlarmSchedule = new Property(38, Boolean.class, "isSupportAudioAlarmSchedule", false, "IS_SUPPORT_AUDIO_ALARM_SCHEDULE");
        public final static Property IsSupportPtAuto = new Property(39, Boolean.class, "isSupportPtAuto", false, "IS_SUPPORT_PT_AUTO");
        public final static Property IsSupportManualAlarm = new Property(40, Boolean.class, "isSupportManualAlarm", false, "IS_SUPPORT_MANUAL_ALARM");
        public final static Property IsSupportCruise = new Property(41, Boolean.class, "isSupportCruise", false, "IS_SUPPORT_CRUISE");
        /**
         * One of four String properties, along with osdName, baseOnlineChannelUID and
         * baseOnlineChannelName. They map to TEXT columns and are bound with bindString.
         */
        public final static Property ClearStreamRes = new Property(42, String.class, "clearStreamRes", false, "CLEAR_STREAM_RES");
        public final static Property SupportMDTriggerAudio = new Property(43, Boolean.class, "supportMDTriggerAudio", false, "SUPPORT_MDTRIGGER_AUDIO");
        public final static Property SupportCustomRingtone = new Property(44, Boolean.class, "supportCustomRingtone", false, "SUPPORT_CUSTOM_RINGTONE");
        public final static Property IsVideoLoss = new Property(45, Boolean.class, "isVideoLoss", false, "IS_VIDEO_LOSS");
        public final static Property IsSupportFloodLight = new Property(46, Boolean.class, "isSupportFloodLight", false, "IS_SUPPORT_FLOOD_LIGHT");
        public final static Property IsSupportDayNightThreshold = new Property(47, Boolean.class, "isSupportDayNightThreshold", false, "IS_SUPPORT_DAY_NIGHT_THRESHOLD");
        public final static Property IsSupportZoomAndFocusSlider = new Property(48, Boolean.class, "isSupportZoomAndFocusSlider", false, "IS_SUPPORT_ZOOM_AND_FOCUS_SLIDER");
        public final static Property IsHaveReportCruiseInfo = new Property(49, Boolean.class, "isHaveReportCruiseInfo", false, "IS_HAVE_REPORT_CRUISE_INFO");
        public final static Property IsEncodeAudio = new Property(50, Boolean.class, "isEncodeAudio", false, "IS_ENCODE_AUDIO");
        public final static Property NumberOfUsingCruise = new Property(51, Integer.class, "numberOfUsingCruise", false, "NUMBER_OF_USING_CRUISE");
        public final static Property IsHaveCollectPlaybackFileCountInfo = new Property(52, Boolean.class, "isHaveCollectPlaybackFileCountInfo", false, "IS_HAVE_COLLECT_PLAYBACK_FILE_COUNT_INFO");
        public final static Property IsSupportAi = new Property(53, Boolean.class, "isSupportAi", false, "IS_SUPPORT_AI");
        public final static Property IsSupportAiPeople = new Property(54, Boolean.class, "isSupportAiPeople", false, "IS_SUPPORT_AI_PEOPLE");
        public final static Property IsSupportAiVehicle = new Property(55, Boolean.class, "isSupportAiVehicle", false, "IS_SUPPORT_AI_VEHICLE");
        public final static Property IsSupportAiFace = new Property(56, Boolean.class, "isSupportAiFace", false, "IS_SUPPORT_AI_FACE");
        /**
         * Last ordinal, 57. A new field would take ordinal 58, a new column at the end of
         * createTable, parameter index 59 in bindValues and offset + 58 in both readEntity
         * methods. CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so a table that
         * already exists would not gain that column from createTable.
         */
        public final static Property IsSupportAiAnimal = new Property(57, Boolean.class, "isSupportAiAnimal", false, "IS_SUPPORT_AI_ANIMAL");
    };


    /**
     * Builds a DAO from a DaoConfig alone, with no DaoSession attached.
     */
    public DBChannelInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds a DAO tied to a DaoSession as well as the config. Both constructors leave all setup
     * to AbstractDao.
     */
    public DBChannelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which does
        // nothing when the table is already there. With false, creating a table that already
        // exists makes execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves it NULL gets a new id
        // that SQLite does not reuse from deleted rows. DEVICE_ID is the only other NOT NULL
        // column; every remaining column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCHANNEL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" INTEGER NOT NULL ," + // 1: deviceID
                "\"CHANNEL_INDEX\" INTEGER," + // 2: channelIndex
                "\"OSD_NAME\" TEXT," + // 3: osdName
                "\"IS_SEL\" INTEGER," + // 4: isSel
                "\"IS_ALARM_SEL\" INTEGER," + // 5: isAlarmSel
                "\"STREAM_SEL\" INTEGER," + // 6: streamSel
                "\"IS_SUPPORT_PTZ_PRESET\" INTEGER," + // 7: isSupportPtzPreset
                "\"IS_SUPPORT_PT\" INTEGER," + // 8: isSupportPt
                "\"IS_SUPPORT_ZOOM_AND_FOCUS\" INTEGER," + // 9: isSupportZoomAndFocus
                "\"IS_SUPPORT_LEDCTR\" INTEGER," + // 10: isSupportLEDCtr
                "\"IS_SUPPORT_CROP_SNAP\" INTEGER," + // 11: isSupportCropSnap
                "\"IS_SUPPORT_CAMERA_MODE\" INTEGER," + // 12: isSupportCameraMode
                "\"IS_SUPPORT_AUDIO\" INTEGER," + // 13: isSupportAudio
                "\"IS_SUPPORT_EXTEN_STREAM\" INTEGER," + // 14: isSupportExtenStream
                "\"IS_SUPPORT_EXTEN_STREAM_CFG\" INTEGER," + // 15: isSupportExtenStreamCfg
                "\"IS_SUPPORT_CLIP\" INTEGER," + // 16: isSupportClip
                "\"PLAYBACK_STREAM_SEL\" INTEGER," + // 17: playbackStreamSel
                "\"IS_USER_DESELECTED\" INTEGER," + // 18: isUserDeselected
                "\"IS_SUPPORT_INDICATOR_LIGHT\" INTEGER," + // 19: isSupportIndicatorLight
                "\"IS_SUPPORT_TALK\" INTEGER," + // 20: isSupportTalk
                "\"IS_ONLINE_CHANNEL_OF_BASE\" INTEGER," + // 21: isOnlineChannelOfBase
                "\"BASE_ONLINE_CHANNEL_UID\" TEXT," + // 22: baseOnlineChannelUID
                "\"BASE_ONLINE_CHANNEL_NAME\" TEXT," + // 23: baseOnlineChannelName
                "\"EXCESS_PIREVENT_LAST_READ_TIME\" INTEGER," + // 24: excessPIREventLastReadTime
                "\"IS_BASE_CHANNEL_PIROPEN\" INTEGER," + // 25: isBaseChannelPIROpen
                "\"IS_SUPPORT_MOTION\" INTEGER," + // 26: isSupportMotion
                "\"IS_CHARGE\" INTEGER," + // 27: isCharge
                "\"SUPPORT_DAY_NIGHT_TYPE\" INTEGER," + // 28: supportDayNightType
                "\"SONG_UID_TYPE\" INTEGER," + // 29: songUidType
                "\"CHANNEL_RF_VERSION\" INTEGER," + // 30: channelRfVersion
                "\"CHANNEL_RF_NUM\" INTEGER," + // 31: channelRfNum
                "\"IS_BATTERY_CAMERA\" INTEGER," + // 32: isBatteryCamera
                "\"BATTERY_PERCENT\" INTEGER," + // 33: batteryPercent
                "\"BATTERY_PLUGIN_TYPE\" INTEGER," + // 34: batteryPluginType
                "\"DAY_NIGHT_TYPE\" INTEGER," + // 35: dayNightType
                "\"BATTERY_DURATION_FOR_LIVE\" INTEGER," + // 36: batteryDurationForLive
                "\"IS_SUPPORT_AUDIO_ALARM_ENABLE\" INTEGER," + // 37: isSupportAudioAlarmEnable
                "\"IS_SUPPORT_AUDIO_ALARM_SCHEDULE\" INTEGER," + // 38: isSupportAudioAlarmSchedule
                "\"IS_SUPPORT_PT_AUTO\" INTEGER," + // 39: isSupportPtAuto
                "\"IS_SUPPORT_MANUAL_ALARM\" INTEGER," + // 40: isSupportManualAlarm
                "\"IS_SUPPORT_CRUISE\" INTEGER," + // 41: isSupportCruise
                "\"CLEAR_STREAM_RES\" TEXT," + // 42: clearStreamRes
                "\"SUPPORT_MDTRIGGER_AUDIO\" INTEGER," + // 43: supportMDTriggerAudio
                "\"SUPPORT_CUSTOM_RINGTONE\" INTEGER," + // 44: supportCustomRingtone
                "\"IS_VIDEO_LOSS\" INTEGER," + // 45: isVideoLoss
                "\"IS_SUPPORT_FLOOD_LIGHT\" INTEGER," + // 46: isSupportFloodLight
                "\"IS_SUPPORT_DAY_NIGHT_THRESHOLD\" INTEGER," + // 47: isSupportDayNightThreshold
                "\"IS_SUPPORT_ZOOM_AND_FOCUS_SLIDER\" INTEGER," + // 48: isSupportZoomAndFocusSlider
                "\"IS_HAVE_REPORT_CRUISE_INFO\" INTEGER," + // 49: isHaveReportCruiseInfo
                "\"IS_ENCODE_AUDIO\" INTEGER," + // 50: isEncodeAudio
                "\"NUMBER_OF_USING_CRUISE\" INTEGER," + // 51: numberOfUsingCruise
                "\"IS_HAVE_COLLECT_PLAYBACK_FILE_COUNT_INFO\" INTEGER," + // 52: isHaveCollectPlaybackFileCountInfo
                "\"IS_SUPPORT_AI\" INTEGER," + // 53: isSupportAi
                "\"IS_SUPPORT_AI_PEOPLE\" INTEGER," + // 54: isSupportAiPeople
                "\"IS_SUPPORT_AI_VEHICLE\" INTEGER," + // 55: isSupportAiVehicle
                "\"IS_SUPPORT_AI_FACE\" INTEGER," + // 56: isSupportAiFace
                "\"IS_SUPPORT_AI_ANIMAL\" INTEGER);"); // 57: isSupportAiAnimal
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail; with true the
        // statement does nothing in that case. When the table exists, all of its rows are lost
        // either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCHANNEL_INFO\"";
        db.execSQL(sql);
    }

    /**
     * AbstractDao calls this to fill a compiled insert or update statement for one entity.
     * Parameter index i receives the property with ordinal i - 1, so id goes to 1 and
     * isSupportAiAnimal to 58. Integer fields are widened to long for bindLong, and Boolean fields
     * become 1L or 0L.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBChannelInfo entity) {
        // A compiled statement can be reused for many entities, and SQLite keeps each parameter's
        // binding until it is rebound or cleared. Clearing first resets every slot to NULL, so a
        // field skipped below because it is null is written as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, which makes SQLite choose the next AUTOINCREMENT value; a
        // non-null id is written exactly as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The NOT NULL DEVICE_ID column always receives a value here, because deviceID is bound
        // without any null check.
        stmt.bindLong(2, entity.getDeviceID());
 
        // Integer values reach bindLong by widening, so a channelIndex of 3 binds as 3L;
        // readEntity reads it back with getInt.
        Integer channelIndex = entity.getChannelIndex();
        if (channelIndex != null) {
            stmt.bindLong(3, channelIndex);
        }
 
        // String fields use bindString, and only a null reference leaves the slot NULL.
        String osdName = entity.getOsdName();
        if (osdName != null) {
            stmt.bindString(4, osdName);
        }
 
        // isSel and isAlarmSel are Integers, not Booleans, so they are bound as their numeric
        // value: a 2 stays 2 rather than becoming 1.
        Integer isSel = entity.getIsSel();
        if (isSel != null) {
            stmt.bindLong(5, isSel);
        }
 
        Integer isAlarmSel = entity.getIsAlarmSel();
        if (isAlarmSel != null) {
            stmt.bindLong(6, isAlarmSel);
        }
 
        Integer streamSel = entity.getStreamSel();
        if (streamSel != null) {
            stmt.bindLong(7, streamSel);
        }
 
        // Example of the Boolean encoding: TRUE binds 1L to slot 8, FALSE binds 0L, and null skips
        // the bind so the column holds NULL. readEntity turns these back into true, false and
        // null.
        Boolean isSupportPtzPreset = entity.getIsSupportPtzPreset();
        if (isSupportPtzPreset != null) {
            stmt.bindLong(8, isSupportPtzPreset ? 1L: 0L);
        }
 
        Boolean isSupportPt = entity.getIsSupportPt();
        if (isSupportPt != null) {
            stmt.bindLong(9, isSupportPt ? 1L: 0L);
        }
 
        Boolean isSupportZoomAndFocus = entity.getIsSupportZoomAndFocus();
        if (isSupportZoomAndFocus != null) {
            stmt.bindLong(10, isSupportZoomAndFocus ? 1L: 0L);
        }
 
        Boolean isSupportLEDCtr = entity.getIsSupportLEDCtr();
        if (isSupportLEDCtr != null) {
            stmt.bindLong(11, isSupportLEDCtr ? 1L: 0L);
        }
 
        Boolean isSupportCropSnap = entity.getIsSupportCropSnap();
        if (isSupportCropSnap != null) {
            stmt.bindLong(12, isSupportCropSnap ? 1L: 0L);
        }
 
        Boolean isSupportCameraMode = entity.getIsSupportCameraMode();
        if (isSupportCameraMode != null) {
            stmt.bindLong(13, isSupportCameraMode ? 1L: 0L);
        }
 
        Boolean isSupportAudio = entity.getIsSupportAudio();
        if (isSupportAudio != null) {
            stmt.bindLong(14, isSupportAudio ? 1L: 0L);
        }
 
        Boolean isSupportExtenStream = entity.getIsSupportExtenStream();
        if (isSupportExtenStream != null) {
            stmt.bindLong(15, isSupportExtenStream ? 1L: 0L);
        }
 
        Boolean isSupportExtenStreamCfg = entity.getIsSupportExtenStreamCfg();
        if (isSupportExtenStreamCfg != null) {
            stmt.bindLong(16, isSupportExtenStreamCfg ? 1L: 0L);
        }
 
        Boolean isSupportClip = entity.getIsSupportClip();
        if (isSupportClip != null) {
            stmt.bindLong(17, isSupportClip ? 1L: 0L);
        }
 
        // playbackStreamSel sits between Boolean fields but is an Integer, so it is bound as its
        // number rather than as 1 or 0. The bind call for each slot must follow the type of the
        // Properties entry with the same ordinal.
        Integer playbackStreamSel = entity.getPlaybackStreamSel();
        if (playbackStreamSel != null) {
            stmt.bindLong(18, playbackStreamSel);
        }
 
        Boolean isUserDeselected = entity.getIsUserDeselected();
        if (isUserDeselected != null) {
            stmt.bindLong(19, isUserDeselected ? 1L: 0L);
        }
 
        Boolean isSupportIndicatorLight = entity.getIsSupportIndicatorLight();
        if (isSupportIndicatorLight != null) {
            stmt.bindLong(20, isSupportIndicatorLight ? 1L: 0L);
        }
 
        Boolean isSupportTalk = entity.getIsSupportTalk();
        if (isSupportTalk != null) {
            stmt.bindLong(21, isSupportTalk ? 1L: 0L);
        }
 
        Boolean isOnlineChannelOfBase = entity.getIsOnlineChannelOfBase();
        if (isOnlineChannelOfBase != null) {
            stmt.bindLong(22, isOnlineChannelOfBase ? 1L: 0L);
        }
 
        // Slots 23 and 24 carry the two base-channel TEXT fields; a null UID or name stores NULL
        // rather than text.
        String baseOnlineChannelUID = entity.getBaseOnlineChannelUID();
        if (baseOnlineChannelUID != null) {
            stmt.bindString(23, baseOnlineChannelUID);
        }
 
        String baseOnlineChannelName = entity.getBaseOnlineChannelName();
        if (baseOnlineChannelName != null) {
            stmt.bindString(24, baseOnlineChannelName);
        }
 
        // The Long value is bound unchanged, covering the full 64-bit range that getLong reads
        // back at offset + 24.
        Long excessPIREventLastReadTime = entity.getExcessPIREventLastReadTime();
        if (excessPIREventLastReadTime != null) {
            stmt.bindLong(25, excessPIREventLastReadTime);
        }
 
        Boolean isBaseChannelPIROpen = entity.getIsBaseChannelPIROpen();
        if (isBaseChannelPIROpen != null) {
            stmt.bindLong(26, isBaseChannelPIROpen ? 1L: 0L);
        }
 
        Boolean isSupportMotion = entity.getIsSupportMotion();
        if (isSupportMotion != null) {
            stmt.bindLong(27, isSupportMotion ? 1L: 0L);
        }
 
        Boolean isCharge = entity.getIsCharge();
        if (isCharge != null) {
            stmt.bindLong(28, isCharge ? 1L: 0L);
        }
 
        // supportDayNightType is a Boolean written as 1 or 0, while the similarly named
        // dayNightType in slot 36 is an Integer bound as its number.
        Boolean supportDayNightType = entity.getSupportDayNightType();
        if (supportDayNightType != null) {
            stmt.bindLong(29, supportDayNightType ? 1L: 0L);
        }
 
        // songUidType, channelRfVersion and channelRfNum fill three consecutive Integer slots, 30
        // to 32.
        Integer songUidType = entity.getSongUidType();
        if (songUidType != null) {
            stmt.bindLong(30, songUidType);
        }
 
        Integer channelRfVersion = entity.getChannelRfVersion();
        if (channelRfVersion != null) {
            stmt.bindLong(31, channelRfVersion);
        }
 
        Integer channelRfNum = entity.getChannelRfNum();
        if (channelRfNum != null) {
            stmt.bindLong(32, channelRfNum);
        }
 
        Boolean isBatteryCamera = entity.getIsBatteryCamera();
        if (isBatteryCamera != null) {
            stmt.bindLong(33, isBatteryCamera ? 1L: 0L);
        }
 
        // batteryPercent is stored as whatever Integer the entity holds, with no range check here,
        // so a value such as 150 or -1 is written as is.
        Integer batteryPercent = entity.getBatteryPercent();
        if (batteryPercent != null) {
            stmt.bindLong(34, batteryPercent);
        }
 
        Integer batteryPluginType = entity.getBatteryPluginType();
        if (batteryPluginType != null) {
            stmt.bindLong(35, batteryPluginType);
        }
 
        Integer dayNightType = entity.getDayNightType();
        if (dayNightType != null) {
            stmt.bindLong(36, dayNightType);
        }
 
        Integer batteryDurationForLive = entity.getBatteryDurationForLive();
        if (batteryDurationForLive != null) {
            stmt.bindLong(37, batteryDurationForLive);
        }
 
        Boolean isSupportAudioAlarmEnable = entity.getIsSupportAudioAlarmEnable();
        if (isSupportAudioAlarmEnable != null) {
            stmt.bindLong(38, isSupportAudioAlarmEnable ? 1L: 0L);
        }
 
        Boolean isSupportAudioAlarmSchedule = entity.getIsSupportAudioAlarmSchedule();
        if (isSupportAudioAlarmSchedule != null) {
            stmt.bindLong(39, isSupportAudioAlarmSchedule ? 1L: 0L);
        }
 
        Boolean isSupportPtAuto = entity.getIsSupportPtAuto();
        if (isSupportPtAuto != null) {
            stmt.bindLong(40, isSupportPtAuto ? 1L: 0L);
        }
 
        Boolean isSupportManualAlarm = entity.getIsSupportManualAlarm();
        if (isSupportManualAlarm != null) {
            stmt.bindLong(41, isSupportManualAlarm ? 1L: 0L);
        }
 
        Boolean isSupportCruise = entity.getIsSupportCruise();
        if (isSupportCruise != null) {
            stmt.bindLong(42, isSupportCruise ? 1L: 0L);
        }
 
        // clearStreamRes is the last TEXT slot, 43.
        String clearStreamRes = entity.getClearStreamRes();
        if (clearStreamRes != null) {
            stmt.bindString(43, clearStreamRes);
        }
 
        Boolean supportMDTriggerAudio = entity.getSupportMDTriggerAudio();
        if (supportMDTriggerAudio != null) {
            stmt.bindLong(44, supportMDTriggerAudio ? 1L: 0L);
        }
 
        Boolean supportCustomRingtone = entity.getSupportCustomRingtone();
        if (supportCustomRingtone != null) {
            stmt.bindLong(45, supportCustomRingtone ? 1L: 0L);
        }
 
        Boolean isVideoLoss = entity.getIsVideoLoss();
        if (isVideoLoss != null) {
            stmt.bindLong(46, isVideoLoss ? 1L: 0L);
        }
 
        Boolean isSupportFloodLight = entity.getIsSupportFloodLight();
        if (isSupportFloodLight != null) {
            stmt.bindLong(47, isSupportFloodLight ? 1L: 0L);
        }
 
        Boolean isSupportDayNightThreshold = entity.getIsSupportDayNightThreshold();
        if (isSupportDayNightThreshold != null) {
            stmt.bindLong(48, isSupportDayNightThreshold ? 1L: 0L);
        }
 
        Boolean isSupportZoomAndFocusSlider = entity.getIsSupportZoomAndFocusSlider();
        if (isSupportZoomAndFocusSlider != null) {
            stmt.bindLong(49, isSupportZoomAndFocusSlider ? 1L: 0L);
        }
 
        Boolean isHaveReportCruiseInfo = entity.getIsHaveReportCruiseInfo();
        if (isHaveReportCruiseInfo != null) {
            stmt.bindLong(50, isHaveReportCruiseInfo ? 1L: 0L);
        }
 
        Boolean isEncodeAudio = entity.getIsEncodeAudio();
        if (isEncodeAudio != null) {
            stmt.bindLong(51, isEncodeAudio ? 1L: 0L);
        }
 
        // numberOfUsingCruise is the last Integer slot, 52; the slots on either side of it hold
        // Booleans.
        Integer numberOfUsingCruise = entity.getNumberOfUsingCruise();
        if (numberOfUsingCruise != null) {
            stmt.bindLong(52, numberOfUsingCruise);
        }
 
        Boolean isHaveCollectPlaybackFileCountInfo = entity.getIsHaveCollectPlaybackFileCountInfo();
        if (isHaveCollectPlaybackFileCountInfo != null) {
            stmt.bindLong(53, isHaveCollectPlaybackFileCountInfo ? 1L: 0L);
        }
 
        // The five AI capability flags take consecutive slots 54 to 58.
        Boolean isSupportAi = entity.getIsSupportAi();
        if (isSupportAi != null) {
            stmt.bindLong(54, isSupportAi ? 1L: 0L);
        }
 
        Boolean isSupportAiPeople = entity.getIsSupportAiPeople();
        if (isSupportAiPeople != null) {
            stmt.bindLong(55, isSupportAiPeople ? 1L: 0L);
        }
 
        Boolean isSupportAiVehicle = entity.getIsSupportAiVehicle();
        if (isSupportAiVehicle != null) {
            stmt.bindLong(56, isSupportAiVehicle ? 1L: 0L);
        }
 
        Boolean isSupportAiFace = entity.getIsSupportAiFace();
        if (isSupportAiFace != null) {
            stmt.bindLong(57, isSupportAiFace ? 1L: 0L);
        }
 
        // Slot 58 is the final parameter and matches ordinal 57. Each of the 58 placeholders is
        // therefore either bound by this method or left NULL by clearBindings.
        Boolean isSupportAiAnimal = entity.getIsSupportAiAnimal();
        if (isSupportAiAnimal != null) {
            stmt.bindLong(58, isSupportAiAnimal ? 1L: 0L);
        }
    }

    /**
     * Reads only the primary key of the row that starts at cursor column offset, without building
     * an entity. A NULL _id yields null; otherwise the long is boxed and returned.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBChannelInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing 58 cursor values by position to the DBChannelInfo
        // constructor, so the argument order must match both the constructor's parameter order and
        // the column order. Column c of this entity is read at offset + c. With offset 0 the id is
        // column 0; with offset 5 the id is column 5 and deviceID column 6. Each nullable column
        // is tested with isNull first, because a plain getInt or getShort cannot return null.
        DBChannelInfo entity = new DBChannelInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // deviceID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // channelIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // osdName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isSel
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // isAlarmSel
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // streamSel
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSupportPtzPreset
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isSupportPt
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isSupportZoomAndFocus
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isSupportLEDCtr
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isSupportCropSnap
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isSupportCameraMode
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isSupportAudio
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isSupportExtenStream
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isSupportExtenStreamCfg
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // isSupportClip
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // playbackStreamSel
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isUserDeselected
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isSupportIndicatorLight
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isSupportTalk
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // isOnlineChannelOfBase
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // baseOnlineChannelUID
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // baseOnlineChannelName
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // excessPIREventLastReadTime
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // isBaseChannelPIROpen
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // isSupportMotion
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // isCharge
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // supportDayNightType
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // songUidType
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // channelRfVersion
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // channelRfNum
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // isBatteryCamera
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // batteryPercent
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // batteryPluginType
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // dayNightType
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // batteryDurationForLive
            cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0, // isSupportAudioAlarmEnable
            cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0, // isSupportAudioAlarmSchedule
            cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0, // isSupportPtAuto
            cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0, // isSupportManualAlarm
            cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0, // isSupportCruise
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // clearStreamRes
            cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0, // supportMDTriggerAudio
            cursor.isNull(offset + 44) ? null : cursor.getShort(offset + 44) != 0, // supportCustomRingtone
            cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0, // isVideoLoss
            cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0, // isSupportFloodLight
            cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0, // isSupportDayNightThreshold
            cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0, // isSupportZoomAndFocusSlider
            cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0, // isHaveReportCruiseInfo
            cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0, // isEncodeAudio
            cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51), // numberOfUsingCruise
            cursor.isNull(offset + 52) ? null : cursor.getShort(offset + 52) != 0, // isHaveCollectPlaybackFileCountInfo
            cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0, // isSupportAi
            cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0, // isSupportAiPeople
            cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0, // isSupportAiVehicle
            cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0, // isSupportAiFace
            cursor.isNull(offset + 57) ? null : cursor.getShort(offset + 57) != 0 // isSupportAiAnimal
        );
        // The cursor position is not moved here, so the caller advances it between rows.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBChannelInfo entity, int offset) {
        // Fills an existing entity from the row instead of allocating a new one, using the same
        // offset + ordinal layout as the constructor-based readEntity. Every setter runs, so a
        // NULL column sets its field to null and no earlier value survives. The id from column
        // offset + 0 replaces the entity's id as well.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // deviceID is read without an isNull check, matching its NOT NULL column.
        entity.setDeviceID(cursor.getLong(offset + 1));
        entity.setChannelIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOsdName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // isSel is read with getInt, so its number comes back as stored, unlike the Boolean
        // columns.
        entity.setIsSel(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsAlarmSel(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStreamSel(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Boolean decoding: getShort(offset + 7) != 0 turns a stored 1 into true and 0 into false,
        // and any other nonzero value also reads as true. NULL stays null because isNull is tested
        // first.
        entity.setIsSupportPtzPreset(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsSupportPt(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsSupportZoomAndFocus(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsSupportLEDCtr(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsSupportCropSnap(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIsSupportCameraMode(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsSupportAudio(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsSupportExtenStream(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setIsSupportExtenStreamCfg(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setIsSupportClip(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setPlaybackStreamSel(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setIsUserDeselected(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIsSupportIndicatorLight(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setIsSupportTalk(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIsOnlineChannelOfBase(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setBaseOnlineChannelUID(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setBaseOnlineChannelName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // The Long at offset + 24 is read with getLong rather than getInt, so values above
        // Integer.MAX_VALUE survive the round trip.
        entity.setExcessPIREventLastReadTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setIsBaseChannelPIROpen(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setIsSupportMotion(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setIsCharge(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setSupportDayNightType(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setSongUidType(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setChannelRfVersion(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setChannelRfNum(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setIsBatteryCamera(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setBatteryPercent(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setBatteryPluginType(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        // dayNightType is read as an int at offset + 35, whereas supportDayNightType at offset +
        // 28 is decoded as a Boolean.
        entity.setDayNightType(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setBatteryDurationForLive(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setIsSupportAudioAlarmEnable(cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0);
        entity.setIsSupportAudioAlarmSchedule(cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0);
        entity.setIsSupportPtAuto(cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0);
        entity.setIsSupportManualAlarm(cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0);
        entity.setIsSupportCruise(cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0);
        // TEXT columns come back through getString; offset + 42 is clearStreamRes.
        entity.setClearStreamRes(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setSupportMDTriggerAudio(cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0);
        entity.setSupportCustomRingtone(cursor.isNull(offset + 44) ? null : cursor.getShort(offset + 44) != 0);
        entity.setIsVideoLoss(cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0);
        entity.setIsSupportFloodLight(cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0);
        entity.setIsSupportDayNightThreshold(cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0);
        entity.setIsSupportZoomAndFocusSlider(cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0);
        entity.setIsHaveReportCruiseInfo(cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0);
        entity.setIsEncodeAudio(cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0);
        entity.setNumberOfUsingCruise(cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51));
        entity.setIsHaveCollectPlaybackFileCountInfo(cursor.isNull(offset + 52) ? null : cursor.getShort(offset + 52) != 0);
        entity.setIsSupportAi(cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0);
        entity.setIsSupportAiPeople(cursor.isNull(offset + 54) ? null : cursor.getShort(offset + 54) != 0);
        entity.setIsSupportAiVehicle(cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0);
        entity.setIsSupportAiFace(cursor.isNull(offset + 56) ? null : cursor.getShort(offset + 56) != 0);
        // This must stay the highest offset, offset + 57, matching the last Properties ordinal and
        // the last constructor argument in the other readEntity.
        entity.setIsSupportAiAnimal(cursor.isNull(offset + 57) ? null : cursor.getShort(offset + 57) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBChannelInfo entity, long rowId) {
        // After an insert, AbstractDao passes in SQLite's new row id. Because _id is INTEGER
        // PRIMARY KEY, the row id and _id are the same value, so storing it gives the entity the
        // key it was saved under. For example, if the highest id ever used was 41, inserting an
        // entity with a null id yields rowId 42, and getId then returns 42.
        entity.setId(rowId);
        // The same value is returned as the key so that the base class can use it for this entity.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBChannelInfo entity) {
        // A null entity gives a null key instead of a NullPointerException, and an entity whose id
        // is still null also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that DBChannelInfo objects are updateable. This is
        // consistent with the setter-based readEntity and updateKeyAfterInsert above, which both
        // change entities that already exist.
        return true;
    }
    
}
