package com.android.bc.account;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localcloud.LocalCloudServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The local cloud for the account tests: starts it, points the app at it, makes accounts the way
 * the sign-up screens leave them, and waits for the app's asynchronous requests and for the
 * commands it sends cameras.
 */
public final class CloudTestSupport {

    private CloudTestSupport() {
    }

    public static LocalCloudServer start() throws IOException {
        LocalCloudServer server = LocalCloudServer.start(0);
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, server.getBaseUrl());
        AccountManager.getInstance().logout();
        return server;
    }

    public static void stop(LocalCloudServer server) {
        AccountManager.getInstance().logout();
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it). */
    public static void await(BooleanSupplier condition) {
        RemoteTestSupport.waitFor(condition::getAsBoolean);
    }

    /**
     * Does what makes the app send the camera these commands, and waits until the app listens for
     * each answer: more listeners than before (those of earlier tests' cameras may still wait).
     */
    public static void sends(Runnable action, BC_CMD_E... cmds) {
        int[] before = new int[cmds.length];
        for (int i = 0; i < cmds.length; i++) {
            before[i] = UIHandler.getInstance().checkCallbackNumber(cmds[i]);
        }
        action.run();
        await(() -> {
            for (int i = 0; i < cmds.length; i++) {
                if (UIHandler.getInstance().checkCallbackNumber(cmds[i]) <= before[i]) {
                    return false;
                }
            }
            return true;
        });
    }

    /** No device left in the app's list or in the SDK (tests add their own). */
    public static void removeDevices() {
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    private static String call(Request request) throws IOException {
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            assertTrue(body, response.isSuccessful());
            return body;
        }
    }

    /**
     * An account registered earlier, signed in to the app (token and profile), its address
     * confirmed from the mail if asked.
     */
    public static void signedIn(LocalCloudServer server, String email, String password, boolean verified) throws IOException {
        String api = server.getBaseUrl() + "/v1.0";
        MediaType json = MediaType.parse("application/json");
        call(new Request.Builder().url(api + "/users/").post(RequestBody.create(json,
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}")).build());
        String tokens = call(new Request.Builder().url(api + "/oauth2/token/").post(new FormBody.Builder()
                .add("grant_type", "password").add("username", email).add("password", password).build()).build());
        if (verified) {
            String access = new Gson().fromJson(tokens, JsonObject.class).get("access_token").getAsString();
            call(new Request.Builder().url(api + "/users/identification/").header("Authorization", "Bearer " + access)
                    .post(RequestBody.create(json, "{\"type\":\"email\",\"action\":\"account_service.verify_email_address\","
                            + "\"email\":{\"args\":{\"address\":\"" + email + "\"}}}")).build());
            assertTrue(server.openMailLink(email));
        }
        // As the sign-in screen leaves it (read back when the password changes).
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", email);
        signIn(tokens);
    }

    /**
     * An account that Facebook sign-in made (no password), signed in to the app as the Facebook
     * button leaves it (login type 2; reset it with setType(0)).
     */
    public static void signedInWithFacebook(LocalCloudServer server, String fbToken, String email) throws IOException {
        server.addThirdPartyIdentity("facebook", fbToken, "fb-" + email, email);
        String tokens = call(new Request.Builder().url(server.getBaseUrl() + "/v1.0/oauth2/token/").post(new FormBody.Builder()
                .add("grant_type", "third_auth").add("third_auth_system", "facebook").add("method", "token")
                .add("credentials", "{\"token\":\"" + fbToken + "\"}").build()).build());
        AccountManager.getInstance().setType(2);
        signIn(tokens);
    }

    /** The app holds the tokens the cloud answered and has loaded the profile with them. */
    private static void signIn(String tokens) {
        AccountManager.getInstance().setToken(new Gson().fromJson(tokens, AccountManager.TokenBean.class));
        refreshProfile();
    }

    /** The signed-in account's profile loaded from the cloud again (AccountManager.refreshAccount). */
    public static void refreshProfile() {
        final boolean[] done = new boolean[1];
        AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail() {
                fail("profile not loaded");
            }
        });
        await(() -> done[0]);
    }

    /** A camera bound to the signed-in account (its authorisation code redeemed as the camera does). */
    public static void bindCamera(LocalCloudServer server, String uid, String title) throws IOException {
        StringBuilder clientId = new StringBuilder(uid);
        while (clientId.length() < 24) {
            clientId.append('0');
        }
        String body = call(new Request.Builder().url(server.getBaseUrl() + "/v1.0/oauth2/authorization/")
                .header("Authorization", "Bearer " + AccountManager.getInstance().getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"clientId\":\"" + clientId + "\"}")).build());
        String code = new Gson().fromJson(body, JsonObject.class).get("code").getAsString();
        assertTrue(server.bindDevice(code, uid, title, "C1", "IPC"));
    }

    /** The bound camera added to the signed-in account's plan, as the app's AddCloudDeviceDialog does. */
    public static void addToPlan(LocalCloudServer server, String uid) throws IOException {
        call(new Request.Builder().url(server.getBaseUrl() + "/v1.0/users/@me/storage-subscription/devices/")
                .header("Authorization", "Bearer " + AccountManager.getInstance().getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"uid\":\"" + uid + "\"}")).build());
    }

    /** What the cloud answers the signed-in account for a GET of path (e.g. "/devices/"). */
    public static JsonElement get(LocalCloudServer server, String path) {
        try {
            return new Gson().fromJson(call(new Request.Builder().url(server.getBaseUrl() + "/v1.0" + path)
                    .header("Authorization", "Bearer " + AccountManager.getInstance().getToken()).build()), JsonElement.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The titles of the signed-in account's cloud videos, as the cloud lists them now. */
    public static List<String> videoTitles(LocalCloudServer server) throws IOException {
        String body = call(new Request.Builder().url(server.getBaseUrl() + "/v1.0/videos/")
                .header("Authorization", "Bearer " + AccountManager.getInstance().getToken()).build());
        List<String> titles = new ArrayList<>();
        for (JsonElement video : new Gson().fromJson(body, JsonObject.class).getAsJsonArray("videos")) {
            titles.add(video.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /** The fragment on top of an activity's screen stack. */
    public static Fragment top(FragmentActivity activity) {
        Fragment top = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BCFragment && !fragment.isRemoving()) {
                top = fragment;
            }
        }
        return top;
    }

    /** Types into a CommonEditText (or a plain EditText) of a screen. */
    public static void type(View field, String text) {
        EditText edit = field instanceof EditText ? (EditText) field : field.findViewById(R.id.edt_common);
        edit.setText(text);
    }
}
