/*
 * Checks whether the store lists a newer version of the app than the installed one, and reminds
 * the user at most once a day for the same new version. As an AsyncTask it runs isNeedUpdate off
 * the UI thread; that method scrapes the version name from the store page, compares it with the
 * installed versionName and keeps it in the static mNewVersionName, and onPostExecute then sets
 * the settings flag. showWhetherUpdateAppDialog compares that name and today's date with the
 * values saved in shared preferences, and when no reminder was shown today it shows
 * showUpgradeDialog and saves both. The dialog's OK button opens the store page through
 * goToGooglePlay.
 */
package com.android.bc.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.global.GlobalApplication;

import java.util.Calendar;

import org.jsoup.Jsoup;

public class VersionChecker extends AsyncTask<String, String, Boolean> {
	private Context mContext;
	private int mTimeOut;
	/**
	 * Stays "" until a check succeeds, so calling showWhetherUpdateAppDialog before the task
	 * finishes compares the saved name against "".
	 */
	public static String mNewVersionName = "";
	private static final String TAG = "VersionChecker";

	public static final String HAS_NEW_VERSION_LAST_REMIND_TIME = "HAS_NEW_VERSION_LAST_REMIND_TIME";
	public static final String NEW_VERSION_NAME = "NEW_VERSION_NAME";
	
	public VersionChecker(Context context, int timeOut) {
		this.mContext = context;
		this.mTimeOut = timeOut;
	}
	@Override
    protected Boolean doInBackground(String... params) {
		// Only a positive comparison counts as an update; 0 (same or older version) and -2 (failed
		// check) both give false.
		return isNeedUpdate(mContext, mTimeOut) > 0;
    }

	protected void onPostExecute(Boolean bool) {

        super.onPostExecute(bool);

		// The flag is written in both branches, so a later check that fails or finds no update
		// clears an earlier true.
		if (bool) {
            GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(true);
			Log.d(TAG, "(onPostExecute) --- fortest  notify need update");
		} else {
            GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(false);
		}

    }

	/**
	 * Shows the upgrade dialog unless it was already shown today for the same new version
	 */
	public static void showWhetherUpdateAppDialog(final BaseActivity context){
		SharedPreferences sharedPreferences = Utility.getBCSharedPreferences(context);
		long lastRemindTime = sharedPreferences.getLong(HAS_NEW_VERSION_LAST_REMIND_TIME, 0);
		String spNewVersionName = sharedPreferences.getString(NEW_VERSION_NAME, "");

		Log.d(TAG, "(onPostExecute) ---" + "lastRemindTime = " + lastRemindTime + "; "
				+ "spNewVersionName = " + spNewVersionName);
		Calendar todayMillisecond = Calendar.getInstance();
		// Moves the calendar to 00:00:00 today; the millisecond field keeps its current value.
		todayMillisecond.set(todayMillisecond.get(Calendar.YEAR), todayMillisecond.get(Calendar.MONTH), todayMillisecond.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		boolean isRemindedToday = false;
		// Example: a reminder saved at 09:00 today for "3.1.0", with mNewVersionName still
		// "3.1.0", counts as reminded and no dialog appears; a saved time from yesterday or a
		// different name shows the dialog again.
		if(spNewVersionName != null && mNewVersionName != null
				&& spNewVersionName.equals(mNewVersionName)
				&& lastRemindTime > todayMillisecond.getTimeInMillis()){
			isRemindedToday = true;
		}

		if(!isRemindedToday){
			showUpgradeDialog(context);
			//refresh data
			SharedPreferences.Editor sharedPreferencesEditor = Utility.getBCSharedPreferences(context).edit();

			Calendar now = Calendar.getInstance();
			long nowInMillis = now.getTimeInMillis();

			// The current time and version name are saved right after the dialog is shown, so it
			// is not shown again today for this version.
			sharedPreferencesEditor.putLong(HAS_NEW_VERSION_LAST_REMIND_TIME, nowInMillis);
			sharedPreferencesEditor.putString(NEW_VERSION_NAME, mNewVersionName);
			sharedPreferencesEditor.commit();
		}
	}

	public static void showUpgradeDialog(final Context context){
		new BCDialogBuilder(context)
				.setTitle(R.string.update_app_dialog_title)
				.setMessage(R.string.update_app_dialog_message)
				.setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!goToGooglePlay(context)){
							Log.e(TAG, "(onClick) --- go to google play failed");
						}
					}
				})
				.setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Whether need update
	 * returns the result of comparing the store version name with the installed one;
	 * a positive value means an update is needed, -2 means the check failed
	 * @param context
	 * @param timeOut	not used, the request always uses a fixed time out
	 * @return
	 */
	public static int isNeedUpdate(Context context, int timeOut) {
		int isNeedUpdate = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String currentVersionName = info.versionName;
			String pakegeName = context.getPackageName();
			// 30*1000 sets a 30,000 ms request timeout regardless of the timeOut argument.
			String newVersionName = Jsoup.connect("https://play.google.com/store/apps/details?id=" + pakegeName + "&hl=en")
					.timeout(30*1000)
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com")
					.get().select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first()
					.ownText();
			Log.d(TAG, "  " + newVersionName);
			isNeedUpdate = Utility.compareVersionName(newVersionName, currentVersionName);
			// Updated only after the fetch, the parse and the comparison all succeed, so a failed
			// check keeps the previous name.
			mNewVersionName = newVersionName;
		} catch (Exception e) {
			Log.d(TAG , "(isNeedUpdate) --- " + "time out");
			// Any failure, including a page without a matching element (first() returns null and
			// ownText then throws), is logged as a time out and reported as -2.
			return -2;
		}
		return isNeedUpdate;
	}
	
	public static Boolean goToGooglePlay(Context context){
		Boolean result = true;
		if(context == null){
			Log.e(TAG, "(goToGooglePlay) --- context is null");
			return false;
		}
		String packageName = context.getPackageName();
		try {
			// Tries the market: URI first and falls back to the web URL of the store page when no
			// installed app handles it.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(
					new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
					+ packageName)));
		}
		// False only for a null context; an ActivityNotFoundException from the fallback call is
		// not caught here.
		return result;
	}
}
