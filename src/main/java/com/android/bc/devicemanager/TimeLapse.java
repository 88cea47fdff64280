/*
 * Holds one time-lapse capture task: the capture window (absolute dates or a relative span in
 * fromNowMinute), daily time slots, capture interval, stream and output settings. newInstance
 * builds per-scene defaults, then prefers a cached task stored under the scene's SDK template
 * title and reshapes that task's window for the current time. convertName and reverseConvertName
 * map between localized scene titles and TEMPLATE_TITLE_SDK by shared index, and getName applies
 * the reverse mapping to the third "_" part of property. clone copies each Duration, so edits to a
 * clone's slots do not reach the source.
 */
package com.android.bc.devicemanager;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.TimeLapseSceneFragment;
import com.android.bc.util.Utility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/****************************************************************************
 * 文件名: TimeLapse.java
 * 内容摘要：时光延迟拍摄设置bean
 ****************************************************************************/
public class TimeLapse implements Cloneable, java.io.Serializable {
  public static final int E_BC_STREAM_MAIN = 0;
  public static final int E_BC_STREAM_SUB = 1;
  public static final int E_BC_STREAM_EXTERN = 4;

  public static final int PARTY = 0;
  public static final int MOVING_CLOUD = 1;
  public static final int SUNRISE = 2;
  public static final int SUNSET = 3;
  public static final int CONSTRUCT_BUILDING = 4;
  public static final int BLOSSOM = 5;
  public static final int CUSTOM = 6;

  public static final int BC_TIMELAPSE_TASK_TYPE_JPG = 0;
  public static final int BC_TIMELAPSE_TASK_TYPE_MP4 = 1;
  /*SDK端的模板名字，下标与场景类型一一对应*/
  public static final String[] TEMPLATE_TITLE_SDK = {"Event-Traffic", "Moving-Clouds", "Sunrise", "Sunset",
      "Construction", "Blooming", "Customize"};

  public String id;
  public int type;
  public Calendar from, to;// 从那天开始，到那天结束
  public ArrayList<Duration> durationList = new ArrayList<Duration>();
  public boolean isNeverEnd;
  public boolean isEnable;
  public int interval;
  public int streamType;
  public String property;
  public int number = 1;
  public int framRate = 15;// 帧率
  public int fromNowMinute;
  public int maxFileNum;
  public boolean overwrite;
  /**
   * Property must be non-null; e.g. "x_y_Sunset" splits into three parts and yields the localized
   * sunset title, while any other part count yields "".
   */
  public String getName(){
    String[] split = property.split("_");
    if(split.length == 3){
      return reverseConvertName(split[2]); // 模板名称
    }
    return "";
  }
  /**
   * Copies references, so from, to and durationList become shared with mToRestore; maxFileNum
   * keeps its current value, and a null argument changes nothing.
   */
  public void restore(TimeLapse mToRestore) {
    if (mToRestore == null) {
      return;
    }

    from = mToRestore.from;
    to = mToRestore.to;
    durationList = mToRestore.durationList;
    isEnable = mToRestore.isEnable;
    type = mToRestore.type;
    isNeverEnd = mToRestore.isNeverEnd;
    interval = mToRestore.interval;
    streamType = mToRestore.streamType;
    property = mToRestore.property;
    id = mToRestore.id;
    number = mToRestore.number;
    framRate = mToRestore.framRate;
    fromNowMinute = mToRestore.fromNowMinute;
    overwrite = mToRestore.overwrite;
  }

  /**
   * Any type outside PARTY..BLOSSOM, including CUSTOM, falls through to the customize title.
   */
  public static String getTemplateTitle(int type){
    return Utility.getResString(type == PARTY ? R.string.timelapse_party_scene :
            type == MOVING_CLOUD ? R.string.timelapse_cloud_moving_scene :
                    type == SUNRISE ? R.string.timelapse_sunrise_scene :
                            type == SUNSET ? R.string.timelapse_sunset_scene :
                                    type == CONSTRUCT_BUILDING ? R.string.timelapse_construction_scene :
                                            type == BLOSSOM ? R.string.timelapse_blooming_scene :R.string.timelapse_customize_scene);
  }

  /*移动端模板名字转换为SDK端的模板名字{@link TEMPLATE_TITLE_SDK}*/
  public static String convertName (String name) {
    // Compares against the localized titles of indexes 0..CUSTOM; a name matching none is returned
    // unchanged.
    for (int i = 0; i <= CUSTOM; i++) {
      if (name.equals(getTemplateTitle(i))) {
        name = TEMPLATE_TITLE_SDK[i];
        break;
      }
    }
    return name;
  }
  /*SDK端的模板名字{@link TEMPLATE_TITLE_SDK}转换为移动端模板名字定义*/
  public static String reverseConvertName (String name) {
    // Same index pairing as convertName in reverse; unknown SDK names pass through untouched.
    for (int i = 0; i < TEMPLATE_TITLE_SDK.length; i++) {
      if (name.equals(TEMPLATE_TITLE_SDK[i])) {
        name = getTemplateTitle(i);
        break;
      }
    }
    return name;
  }

  public int getMaxPhotoCount(Device device){
    // A positive maxFileNum wins; otherwise 0 or less falls back to 3000 for battery devices and
    // 10000 for the rest.
    return maxFileNum > 0 ? maxFileNum : (device.isBatteryDevice() ? 3000 : 10000);
  }

  public TimeLapse clone() {
    TimeLapse lapse = null;
    try {
      // Field-level copy: from and to still point at the same Calendar objects as the source.
      lapse = (TimeLapse)super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    if (lapse == null) {
      return null;
    }
    // Each Duration is copied so the clone's list and its entries are independent of this task's.
    ArrayList<Duration> durations = new ArrayList<>();
    for (int i = 0; i < durationList.size(); i++) {
      durations.add(new Duration(durationList.get(i)));
    }
    lapse.durationList = durations;
    return lapse;
  }

  public static TimeLapse newInstance(int type) {
    TimeLapse timeLapse = new TimeLapse();
    timeLapse.streamType = GlobalAppManager.getInstance().getCurrentGlobalChannel().getIsSupportExtenStream()?4:0;
    timeLapse.isEnable = true;
    timeLapse.type = BC_TIMELAPSE_TASK_TYPE_MP4;
    // Id is the creation time in whole seconds, as a string.
    timeLapse.id = (System.currentTimeMillis() / 1000) + "";
    timeLapse.streamType = GlobalAppManager.getInstance().getCurrentGlobalChannel().getIsSupportExtenStream() ? E_BC_STREAM_EXTERN : E_BC_STREAM_MAIN;
    // Floor for the interval: 10 on battery devices, 4 for the sub stream, else 2.
    int minInteral = (GlobalAppManager.getInstance().getCurrentGlDevice().isBatteryDevice() ? 10 : timeLapse.streamType == E_BC_STREAM_SUB ? 4 : 2);
    switch (type) {
      case PARTY:
        timeLapse.framRate = 10;
        timeLapse.interval = 2;
        timeLapse.fromNowMinute = 60;
        timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 59, true));
        break;
      case MOVING_CLOUD:
        timeLapse.fromNowMinute = 60;
        timeLapse.interval = 10;
        timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 59, true));
        break;
      case SUNRISE:
        timeLapse.interval = 10;
        // Fills from/to with a one-hour window around today's or tomorrow's sunrise before the
        // all-day slot is added.
        setSunriseSunsetDuration(timeLapse, true);
        timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 59, true));
        break;
      case SUNSET:
        timeLapse.interval = 10;
        timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 59, true));
        setSunriseSunsetDuration(timeLapse, false);
        break;
      case CONSTRUCT_BUILDING:
        timeLapse.interval = 3000;
        timeLapse.fromNowMinute = 60 * 60 * 24 * 2;
        timeLapse.durationList.add(new TimeLapse.Duration(7, 0, 0, 18, 0, 0, true));
        break;
      case BLOSSOM:
        timeLapse.interval = 300;
        timeLapse.fromNowMinute = 4 * 60 * 60;
        timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 0, true));
        break;
      case CUSTOM:
        timeLapse.interval = minInteral;
        timeLapse.fromNowMinute = 60;
        timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 59, true));
        // Returns directly, so the custom scene never reads the cache below.
        return timeLapse;
    }
    // A cached task for this scene replaces the defaults just built; the defaults only feed its
    // from and the interval floor.
    TimeLapse sync = GlobalAppManager.getInstance().getTimeLapseCacheByKey(TEMPLATE_TITLE_SDK[type]);
    if (sync != null) {
      long du;
      // A positive relative span on a non-sun scene is kept as is and the absolute dates are
      // dropped.
      if (sync.fromNowMinute > 0 && type != SUNRISE && type != SUNSET) {
        sync.from = null;
        sync.to = null;
      } else {
        if ((sync.to == null) || sync.from == null) {
          du = sync.fromNowMinute * 60;
        } else {
          // Seconds between to and from, rounded to nearest: 3,600,400 ms plus 500 gives 3600 s.
          du = (sync.to.getTime().getTime() - sync.from.getTime().getTime() + 500) / 1000;
        }

        if (type == SUNRISE || type == SUNSET) {
          sync.fromNowMinute = 0;
          // Sun scenes re-anchor at the freshly computed event window start (or now) and keep the
          // cached length, e.g. from 05:40 plus 3600 s gives to 06:40.
          sync.from = timeLapse.from == null ? Calendar.getInstance() : timeLapse.from;
          sync.to = (Calendar)sync.from.clone();
          sync.to.add(Calendar.SECOND, (int)du);
        } else {
          // Other scenes turn the span into whole minutes, e.g. 3600 s becomes 60, and clear the
          // dates.
          sync.fromNowMinute = (int)(du / 60);
          sync.from = null;
          sync.to = null;
        }
      }

      // Only battery devices get the cached interval raised to the floor.
      if (GlobalAppManager.getInstance().getCurrentGlDevice().isBatteryDevice() &&
              sync.interval < minInteral) {
        sync.interval = minInteral;
      }
      // A new id is stamped so the reused cached task is not taken for the one it came from.
      sync.id = (System.currentTimeMillis() / 1000) + "";
      timeLapse = sync;
    }
    return timeLapse;
  }

  /**
   * Sets from/to to 30 minutes either side of today's sunrise (risize true) or sunset, moved to
   * tomorrow if that time has passed; an output not of the form "H:M" leaves from/to untouched.
   */
  private static void setSunriseSunsetDuration(TimeLapse timeLapse, boolean risize){
    String out;
    String[] split;
    if (risize) {
      out = SunRiseSet.getSunrise(new BigDecimal(TimeLapseSceneFragment.sLng),
              new BigDecimal(TimeLapseSceneFragment.sLat), new Date());
    } else {
      out = SunRiseSet.getSunset(new BigDecimal(TimeLapseSceneFragment.sLng),
              new BigDecimal(TimeLapseSceneFragment.sLat), new Date());
    }
    split = out.split(":");
    if (split.length == 2) {
      int hour = Integer.parseInt(split[0]);
      int minute = Integer.parseInt(split[1]);

      Calendar now = Calendar.getInstance();
      // 今天的时间点已过，则取明天
      boolean add = hour * 100 + minute < now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
      Calendar from = Calendar.getInstance();
      Calendar to = Calendar.getInstance();
      if (add) {
        from.add(Calendar.DATE, 1);
      }
      // Only hour and minute are set; seconds and milliseconds stay those of the current time.
      from.set(Calendar.HOUR_OF_DAY, hour);
      from.set(Calendar.MINUTE, minute);
      from.add(Calendar.MINUTE, -30);

      if (add) {
        to.add(Calendar.DATE, 1);
      }
      to.set(Calendar.HOUR_OF_DAY, hour);
      to.set(Calendar.MINUTE, minute);
      to.add(Calendar.MINUTE, 30);

      timeLapse.from = from;
      timeLapse.to = to;
    }
  }
  /**
   * One daily time-of-day slot from start to end, with a valid flag.
   */
  public static class Duration implements java.io.Serializable {
    public int startHour, startMinute, startSecond;
    public int endHour, endMinute, endSecond;
    public boolean valid;

    public Duration(int startHour, int startMinute, int startSecond, int endHour, int endMinute,
        int endSecond, boolean valid) {
      this.startHour = startHour;
      this.startMinute = startMinute;
      this.startSecond = startSecond;
      this.endHour = endHour;
      this.endMinute = endMinute;
      this.endSecond = endSecond;
      this.valid = valid;
    }

    /**
     * Copy constructor that clone relies on for independent slot entries.
     */
    public Duration(TimeLapse.Duration duration) {
      this.startHour = duration.startHour;
      this.startMinute = duration.startMinute;
      this.startSecond = duration.startSecond;
      this.endHour = duration.endHour;
      this.endMinute = duration.endMinute;
      this.endSecond = duration.endSecond;
      this.valid = duration.valid;
    }

    public void set(int startHour, int startMinute, int startSecond, int endHour, int endMinute,
        int endSecond, boolean valid) {
      this.startHour = startHour;
      this.startMinute = startMinute;
      this.startSecond = startSecond;
      this.endHour = endHour;
      this.endMinute = endMinute;
      this.endSecond = endSecond;
      this.valid = valid;
    }
  }
}
