/*
 * Lets the user pick the push notification sound from four choices, plays a preview of it and
 * stores the choice on the push server. When the view is created, a GET to this client's listener
 * endpoint reads the current sound name and maps it to an index through SOUNDS_EXACT before the
 * list is drawn; the retry button repeats that request after a failure. Tapping a row checks it at
 * once, plays the matching sound, shows progress and sends a PATCH with the new name. SOUNDS,
 * SOUNDS_EXACT and SOUNDS_ID are parallel arrays sharing one index, which is also the row tag and
 * the value of mCurr.
 */
package com.android.bc.sysconfig.settings;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.RemoteNormalItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;
import com.example.pushinterface.PushAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSoundFragment extends BCFragment {

    /**
     * Display labels, one per index; getListItems loops over SOUNDS.length and uses the same index
     * into SOUNDS_EXACT and SOUNDS_ID, so all three arrays must keep the same order and length.
     */
    private static final String[] SOUNDS = {
            Utility.getResString(R.string.sidebar_settings_page_classic_notification_sound),
            Utility.getResString(R.string.sidebar_settings_page_soft_notification_sound),
            Utility.getResString(R.string.sidebar_settings_page_loud_notification_sound),
            Utility.getResString(R.string.sidebar_settings_page_system_notification_sound),
    };

    /**
     * Names exchanged with the server: GetSoundRequest matches the server's defaultSound against
     * these to find an index, and SetSoundRequest sends the entry at the chosen index.
     */
    public static final String[] SOUNDS_EXACT = {
            "classic",
            "slight",
            "violent",
            "system",
    };

    /**
     * As a static final field, this is read once when the class is initialized.
     */
    public static final String URL_PUSH_API = AppClient.getHTTPPushServerIp();

    /**
     * Applied to both channels in play, at half of MediaPlayer's 0.0 to 1.0 range.
     */
    private static final float BEEP_VOLUME = 0.50f;

    // -1 stands for the system default notification sound
    public static final int[] SOUNDS_ID = {R.raw.classic, R.raw.slight, R.raw.violent, -1};

    /**
     * Index of the last sound the server confirmed, set by a successful GET or PATCH;
     * getListItems() checks this row, which is how a failed save puts the check back.
     */
    private int mCurr;
    private BCRemoteRecyclerAdapter adapter;

    private BCNavigationBar mNav;
    private RecyclerView mRcy;
    private LoadDataView mLoadLl;

    MediaPlayer mediaPlayer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_sound_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mRcy = (RecyclerView) view.findViewById(R.id.rcy);

        mNav.setTitle(Utility.getResString(R.string.sidebar_settings_page_notification_sound));
        mNav.getLeftButton().setVisibility(View.VISIBLE);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });

        // Starts with no rows; they appear only once GetSoundRequest succeeds.
        adapter = new BCRemoteRecyclerAdapter(null);
        adapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                // The tag is parsed as the sound index and that row is checked before the server
                // replies; if the save fails, setFail redraws the list from mCurr.
                adapter.loadData(getListItems(Integer.valueOf(tag)));
                play(SOUNDS_ID[Integer.valueOf(tag)]);
                mNav.showProgress();
                setSound(Integer.valueOf(tag));
            }
        });
        mRcy.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcy.setAdapter(adapter);

        mLoadLl = (LoadDataView) view.findViewById(R.id.load_ll);
        mLoadLl.setLoading(R.string.common_loading_info);
        // The loading view stays up until a GET succeeds; on failure it switches to a failed state
        // whose retry listener below sends the request again.
        loadCurrentSound();
        mLoadLl.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCurrentSound();
            }
        });
    }

    /**
     * Plays raw resource res, or the system default notification sound when res is -1, releasing
     * any earlier player first so only one preview exists at a time. prepare() runs synchronously.
     * Any exception during setup or start releases the new player and sets the field to null, so a
     * broken player is never kept.
     */
    private void play(int res) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Makes the volume keys adjust the music stream that the preview plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

            if (res != -1) {
                AssetFileDescriptor file = getResources().openRawResourceFd(res);
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                            file.getLength());
                } finally {
                    // The finally block closes the descriptor even when setDataSource throws.
                    file.close();
                }
            } else {
                mediaPlayer.setDataSource(getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }

    @Override
    protected void onFragmentInVisible() {
        // Stops and releases the preview when the fragment is hidden; exceptions from the player
        // are swallowed so that super.onFragmentInVisible still runs.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }

        super.onFragmentInVisible();
    }

    private void setSound(int index) {
        SetSoundRequest request = new SetSoundRequest(index);
        request.sendRequestAsync();
    }

    private void loadCurrentSound() {
        GetSoundRequest request = new GetSoundRequest();
        request.sendRequestAsync();
    }

    /**
     * Builds one row per sound, with the row at mCurr checked; the second argument is true only
     * for the last row, and the last argument is the row's index.
     */
    private List getListItems() {
        List<Viewable> items = new ArrayList<>();
        for (int i = 0; i < SOUNDS.length; i++) {
            items.add(new RemoteNormalItem(SOUNDS[i], i == SOUNDS.length -1, mCurr == i, i));
        }
        return items;
    }

    /**
     * Same as getListItems() but checks the given index instead of mCurr.
     */
    private List getListItems(int check) {
        List<Viewable> items = new ArrayList<>();
        for (int i = 0; i < SOUNDS.length; i++) {
            items.add(new RemoteNormalItem(SOUNDS[i], i == SOUNDS.length -1, check == i, i));
        }
        return items;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    /**
     * GET with no params or headers to /listeners/ plus the serial number; the reply is parsed
     * with Gson into PushBean. If no entry in SOUNDS_EXACT matches defaultSound, mCurr keeps its
     * previous value, which is 0 on first load. Example: "violent" gives mCurr = 2, so the third
     * row is checked.
     */
    private class GetSoundRequest extends GetRequest implements BaseRequest.Delegate {

        @Override
        protected Map<String, String> getParamsMap() {
            return null;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return null;
        }

        @Override
        protected String getUrl() {
            return URL_PUSH_API + "/listeners/" + GlobalApplication.getInstance().get32SerialNumber();
        }

        @Override
        protected Delegate getDelegate() {
            return this;
        }

        @Override
        public void onConfirm(String s) {
            PushBean pushBean = new Gson().fromJson(s, PushBean.class);
            // A reply with a non-zero status code shows the same failed state as a rejected
            // request.
            if (pushBean.getStatus().getCode() == 0) {
                mLoadLl.setVisibility(View.GONE);
                String sound = pushBean.getData().getDefaultSound();
                for (int i = 0; i < SOUNDS_EXACT.length; i++) {
                    if (SOUNDS_EXACT[i].equals(sound)) {
                        mCurr = i;
                    }
                }
                adapter.loadData(getListItems());
            } else {
                mLoadLl.setLoadFailedState(R.string.common_load_failed);
            }
        }

        @Override
        public void onReject(int code, String msg) {
            mLoadLl.setLoadFailedState(R.string.common_load_failed);
        }
    }

    /**
     * PATCH whose JSON body holds the serial number as clientId, the push adapter's type and
     * token, and the sound name for index; for example, index 1 sends defaultSound "slight".
     */
    private class SetSoundRequest extends PatchJsonRequest implements BaseRequest.Delegate {

        private int index;

        private SetSoundRequest(int index) {
            this.index = index;
        }

        @Override
        protected String getJson() {
            JSONObject jsonObject = new JSONObject();
            String clientID = GlobalApplication.getInstance().get32SerialNumber();
            PushAdapter pushAdapter = PushManager.getPushAdapter();

            // If a put throws, the exception is printed and whatever was already added is still
            // sent.
            try {
                jsonObject.put("clientId", clientID);
                jsonObject.put("clientType", pushAdapter.getType());
                jsonObject.put("token", pushAdapter.getToken(PushSoundFragment.this.getContext()));
                jsonObject.put("defaultSound", SOUNDS_EXACT[index]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return null;
        }

        @Override
        protected String getUrl() {
            return URL_PUSH_API + "/listeners/" + GlobalApplication.getInstance().get32SerialNumber();
        }

        @Override
        protected Delegate getDelegate() {
            return this;
        }

        /**
         * Success needs status.code == 0. The index is then saved to shared preferences, progress
         * is stopped on the UI thread and mCurr is updated; a non-zero code or an unparsable reply
         * goes to setFail.
         */
        @Override
        public void onConfirm(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getJSONObject("status").getInt("code");
                if (code == 0) {
                    Utility.setShareFileData(PushSoundFragment.this.getContext(), "SHARE_FILE_KEY_PUSH_SOUND", Integer.valueOf(index));
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mNav.stopProgress();
                        }
                    });
                    // Updated on the callback's thread, outside the posted Runnable.
                    mCurr = index;
                } else {
                    setFail();
                }
            } catch (JSONException e) {
                setFail();
                e.printStackTrace();
            }
        }

        /**
         * On the UI thread, stops progress, shows a failure toast and redraws the list from mCurr,
         * which moves the check from the tapped row back to the last confirmed sound.
         */
        private void setFail() {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mNav.stopProgress();
                    BCToast.showToast(GlobalApplication.getInstance(), R.string.common_operate_failed);
                    adapter.loadData(getListItems());
                }
            });
        }

        @Override
        public void onReject(int code, String msg) {
            setFail();
        }
    }
}
