/*
 * Keeps one 32-character client id per install, stored both in the app's shared preferences and in
 * a hidden file at the top of external storage, and makes a random one when neither holds a usable
 * value. getClientId reads preferences first, then the file, copies a usable file value into
 * preferences, and then writes the id to whichever store has not yet been confirmed. Two static
 * flags remember for the life of the process which stores were confirmed, so later calls skip
 * those writes. The nested request class supplies a URL naming an old id and a JSON body carrying
 * a new one.
 */
package com.android.bc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdUtil {
	private static final String TAG = "DeviceIdUtil";

	/**
	 * SP中保存 pushClientId 的键
	 */
	private static final String SHARE_PUSH_CLIENT_ID_VER2_CONTENT = "SHARE_PUSH_CLIENT_ID_VER2_CONTENT";

	/**
	 * SD卡中保存 pushClientId 的隐藏文件名
	 */
	public static final String HIDDEN_SD_CARD_FILE_NAME = "." + AppClient.getAppName()
			+ "CacheFile";

	/**
	 * Rejected by isAvailableClientId even though it has the right length, so a store holding this
	 * value counts as empty.
	 */
	private static final String DEFAULT_CLIENT_ID = "94C24A0BC4FB8D342F0DB892A5D39B4A";

	/**
	 * Process-wide flags that are not persisted: each turns true once its store has yielded a
	 * usable id or been written, and starts false again after a restart.
	 */
	private static Boolean checkClientIdInSPSucceed = false;
	private static Boolean checkClientIdInSDSucceed = false;

	/**
	 * 获取ClientId，SP和SD卡两个地方都存一遍，
	 * 任一处没有存成功时再补存
	 * @return ClientId
	 */
	public static String getClientId() {
		String clientId = "";
		try {
			Context context = GlobalApplication.getInstance()
					.getApplicationContext();
			SharedPreferences preferences = Utility
							.getBCSharedPreferences(context);
			if (preferences != null) {
				String pushClientId = preferences.getString(
						SHARE_PUSH_CLIENT_ID_VER2_CONTENT, "");
				if (isAvailableClientId(pushClientId)) {
					checkClientIdInSPSucceed = true;
					clientId = pushClientId;
				}
			}
			// The file is read when preferences gave nothing usable or when the file has not been
			// confirmed in this process. A usable file value replaces the preferences value and is
			// copied into preferences, so when the two differ the file's id wins.
			if (!isAvailableClientId(clientId) || !checkClientIdInSDSucceed) {
				String clientSdId = getPushClientIdVer2SDCard();
				if (isAvailableClientId(clientSdId)) {
					checkClientIdInSDSucceed = true;
					cachePushClientIdInSp(clientSdId);
					clientId = clientSdId;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "get client id error --- ");
			e.printStackTrace();
		}
		// Reached with an empty id when both stores lacked a usable value or an exception was
		// caught above; the fresh id is then written to both stores below.
		if (!isAvailableClientId(clientId)) {
			clientId = generateClientId();
		}

		// Each store not yet confirmed is written with the final id; a failed write leaves its
		// flag false, so the next call tries again.
		if (!checkClientIdInSPSucceed) {
			checkClientIdInSPSucceed = cachePushClientIdInSp(clientId);
		}
		if (!checkClientIdInSDSucceed) {
			checkClientIdInSDSucceed = makeSureStoreInSdCard(clientId);
		}
		return clientId;
	}

	/**
	 * Usable means non-empty, exactly 32 characters and not the default constant; a 36-character
	 * UUID string that still has its hyphens fails the length test.
	 */
	private static boolean isAvailableClientId(String clientId) {
		return !TextUtils.isEmpty(clientId) && clientId.length() == 32
				&& !clientId.equals(DEFAULT_CLIENT_ID);
	}

	/**
	 * A random UUID string is 36 characters with four hyphens; removing them leaves 32 hex digits,
	 * upper-cased here, which passes isAvailableClientId.
	 */
	private static String generateClientId() {
		final String uuid = UUID.randomUUID().toString().replace("-", "");
		return uuid.toUpperCase();
	}

	/**
	 * Returns true once commit has been called on preferences that were obtained; returns false
	 * when preferences are null or any exception is thrown.
	 */
	private static boolean cachePushClientIdInSp(String newPushClientId) {
		boolean isLogin = false;
		try {
			Context context = GlobalApplication.getInstance()
					.getApplicationContext();
			SharedPreferences preferences = Utility
					.getBCSharedPreferences(context);
			if (preferences != null) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(SHARE_PUSH_CLIENT_ID_VER2_CONTENT, newPushClientId);
				edit.commit();
				isLogin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogin;
	}

	/**
	 * Returns an empty string when storage is not mounted, the file is missing or reading throws.
	 * The char buffer is sized from the available byte count, so a 32-byte ASCII id reads back as
	 * 32 chars.
	 */
	private static String getPushClientIdVer2SDCard() {
		String pushDeviceId = "";
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return pushDeviceId;
		}

		try {
			File sdcardDir = Environment.getExternalStorageDirectory();
			File myfile = new File(sdcardDir, HIDDEN_SD_CARD_FILE_NAME);
			if (!myfile.exists()) {
				return pushDeviceId;
			}
			FileInputStream fileInputStream = new FileInputStream(myfile);
			InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF-8");
			char[] input = new char[fileInputStream.available()];
			isr.read(input);
			isr.close();
			fileInputStream.close();
			pushDeviceId = new String(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushDeviceId;
	}

	/**
	 * SD卡存储
	 * @param pushDeviceId PushDeviceId
	 */
	private static boolean makeSureStoreInSdCard(String pushDeviceId) {
		// Returns false when storage is not mounted, the storage directory is missing, the file
		// cannot be created or writing throws; otherwise the file is overwritten with the id in
		// the default charset and true is returned.
		boolean isLogin = false;
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return isLogin;
		}
		try {
			File sdcardDir = Environment.getExternalStorageDirectory();
			File myfile = new File(sdcardDir, HIDDEN_SD_CARD_FILE_NAME);
			if (!sdcardDir.exists()) {
				return isLogin;
			}
			if (!myfile.exists()) {
				boolean isSuccess = myfile.createNewFile();
				if (!isSuccess) {
					return isLogin;
				}
			}
			FileOutputStream fos = new FileOutputStream(myfile);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(pushDeviceId);
			osw.flush();
			osw.close();
			fos.close();
			isLogin = true;
			Log.d(TAG, "fortest (makeSureStoreInSdCard) --- finish");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return isLogin;
	}

	/**
	 * Supplies the URL, JSON body, headers and delegate to its PatchJsonRequest base. With server
	 * S and old id X the URL is S/listeners/X, the body is {"clientId": new id}, the header map is
	 * empty and the delegate is null.
	 */
	private static class UpdatePushClientIdRequest extends PatchJsonRequest {

		private String oldPushClientId;
		private String newPushClientId;
		private String pushServer;

		public UpdatePushClientIdRequest(String oldPushClientId,
				String newPushClientId, String pushServer) {
			super();
			this.oldPushClientId = oldPushClientId;
			this.newPushClientId = newPushClientId;
			this.pushServer = pushServer;
		}

		/**
		 * Replaces all three values, so one instance can be reused for another pair of ids or
		 * another server.
		 */
		public void setData(String oldPushClientId, String newPushClientId, String pushServer) {
			this.oldPushClientId = oldPushClientId;
			this.newPushClientId = newPushClientId;
			this.pushServer = pushServer;
		}

		@Override
		protected String getJson() {
			// Returns null when building the JSON throws; the old id and server are used only by
			// getUrl.
			String jsonStr = null;
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("clientId", newPushClientId);

				jsonStr = jobj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonStr;
		}

		@Override
		protected Map<String, String> getHeadersMap() {
			Map<String, String> headersMap = new HashMap<String, String>();
			return headersMap;
		}

		@Override
		protected String getUrl() {
			return pushServer + "/listeners/" + oldPushClientId;
		}

		@Override
		protected BaseRequest.Delegate getDelegate() {
			return null;
		}

	}
}
