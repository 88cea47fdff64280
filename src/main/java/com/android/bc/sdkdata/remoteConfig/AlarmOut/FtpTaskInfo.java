/*
 * Inherits every EmailTaskInfo field and method, adding nothing of its own.
 */
package com.android.bc.sdkdata.remoteConfig.AlarmOut;

public class FtpTaskInfo extends EmailTaskInfo{
}
