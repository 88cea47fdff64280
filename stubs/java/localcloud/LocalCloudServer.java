/*
 * Each request goes through handle, which builds a Req (method upper-cased, an optional /v1.0
 * prefix and trailing slashes dropped, path and query decoded, body read in full) and then calls
 * route while holding this server's monitor. The synchronized camera and vendor methods take the
 * same lock, so HTTP calls and test calls change the in-memory maps one at a time, and nothing is
 * kept after stop. route matches the path segments and method in a fixed order, falls back to
 * files given to publishFile, and otherwise answers 404. An ApiError becomes its JSON error reply,
 * and any other RuntimeException becomes a 400. Access tokens from issueTokens are checked by auth
 * on every route that needs an account.
 */
package localcloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the vendor's cloud HTTP API (accounts and OAuth tokens, the devices bound to an
 * account, cloud videos, storage plan and shop, and the push server's listeners; the routes in
 * shared/endpoints.md that the app calls), on the JDK's HTTP server at 127.0.0.1. It does the
 * work on what it is sent and keeps it in memory: accounts register and sign in with their
 * password, get access tokens (1 hour) and refresh tokens (30 days) that later requests must
 * carry; the profile and its changes; device authorisation codes and the devices bound with them;
 * the videos of those devices with their URLs, rename and delete; push listeners, their sound and
 * devices; a battery camera's statistics and whether they are allowed. Storage subscription and
 * shop are billing: no account has a plan unless a caller sets one (setPlan). Google and Facebook credentials sign in or link only when the provider knows
 * them (addThirdPartyIdentity, the provider's side); an account made that way has no password.
 *
 * What only a camera does (redeeming its authorisation code, uploading a video, registering the
 * phone with the push server, reporting its battery) and the e-mail the cloud would send are methods of this class:
 * bindDevice, bindDeviceWithLastCode, addVideo, addPushDevice, reportBattery, lastMailCode (the camera stand-in
 * registers the phone over HTTP: PUT /devices/{uid}/notifications/listeners/{id}, and redeems its
 * code: POST /devices/{uid}/bindings). So is what the vendor
 * publishes: a device's latest firmware, also one for a scene such as the cloud's (publishFirmware; GET /devices/roms/latests answers it and
 * serves its file; a device's report of a finished upgrade, POST /roms/upgrades/reports, is kept:
 * upgradeReports), files of its web or CDN hosts (publishFile), its lab features
 * (publishLabFeature; GET /lab/features lists them) and the product profile of each camera it
 * makes (makeDevice; GET /devices/{uid}/profile answers it).
 *
 * Start: {@code LocalCloudServer.start(port)} (0: any free port) or main(port); point the app at
 * it with the system property bc.cloud.local=getBaseUrl() (URLRequest.client.HttpClientFactory).
 * The path prefix /v1.0 of the API host is optional.
 */
public final class LocalCloudServer {

    static final long ACCESS_TOKEN_SECONDS = 3600;
    static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 3600;
    static final long VERIFY_CODE_MILLIS = 10 * 60 * 1000;
    static final long DAY_MILLIS = 24L * 3600 * 1000;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final SecureRandom mRandom = new SecureRandom();
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    // ---- state (guarded by this) ----
    private long mNextId = 1000;
    private final Map<String, User> mUsersByEmail = new LinkedHashMap<>();
    private final Map<String, Token> mAccessTokens = new HashMap<>();
    private final Map<String, Token> mRefreshTokens = new HashMap<>();
    private final Map<Long, Verification> mVerifications = new HashMap<>();
    private final Map<String, DeviceCode> mDeviceCodes = new HashMap<>();
    private final Map<String, BoundDevice> mDevices = new LinkedHashMap<>();
    private final Map<Long, Video> mVideos = new TreeMap<>();
    private final Map<String, Listener> mListeners = new LinkedHashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final Map<String, String> mMailCodes = new HashMap<>();
    private final Map<String, Firmware> mFirmwares = new HashMap<>();
    private final Map<String, JsonObject> mMadeDevices = new HashMap<>();
    private final Map<String, byte[]> mPublishedFiles = new HashMap<>();
    private final Map<String, String[]> mIdentities = new HashMap<>();
    private final Map<Long, Credential> mCredentials = new LinkedHashMap<>();
    private final JsonArray mLabFeatures = new JsonArray();
    private final Map<String, Boolean> mStatisticsFlags = new HashMap<>();
    private final List<JsonObject> mUpgradeReports = new ArrayList<>();
    private final Map<String, List<long[]>> mBatteryReports = new HashMap<>();

    private LocalCloudServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1:port (0: a free port). */
    public static LocalCloudServer start(int port) throws IOException {
        LocalCloudServer server = new LocalCloudServer(port);
        server.mServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        LocalCloudServer server = start(port);
        System.out.println("local cloud API at " + server.getBaseUrl()
                + " (start the app with -Dbc.cloud.local=" + server.getBaseUrl() + ")");
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // =============================================================== what a camera / mail does

    /**
     * What a camera does with the code the app got from POST /oauth2/authorization/ for it: binds
     * the device uid to the account that asked for the code (a code asked with cloud storage on,
     * the default, also adds it to that account's plan while the plan has room). Returns false for
     * an unknown or expired code, or a code issued for another uid.
     */
    public synchronized boolean bindDevice(String code, String uid, String title, String model, String type) {
        DeviceCode deviceCode = mDeviceCodes.remove(code);
        if (deviceCode == null || deviceCode.expiresAt < now() || !deviceCode.clientId.equals(padUid(uid))) {
            return false;
        }
        BoundDevice device = mDevices.get(uid);
        long now = now();
        if (device == null) {
            device = new BoundDevice();
            device.uid = uid;
            device.createdAt = now;
            mDevices.put(uid, device);
        }
        device.ownerId = deviceCode.userId;
        device.title = title;
        device.model = model;
        device.type = type;
        device.modifiedAt = now;
        device.associatedAt = now;
        device.cloudStorage = deviceCode.enableCloudStorage;
        // a code asked with cloud storage on takes a seat of the owner's plan, while it has one
        User owner = userById(deviceCode.userId);
        Plan plan = owner == null ? null : owner.plan;
        if (device.cloudStorage && plan != null && plan.expiredAt >= now && !plan.devices.contains(uid)
                && plan.devices.size() < plan.deviceQuantity) {
            plan.devices.add(uid);
        }
        return true;
    }

    /** What a camera bound to an account does when it uploads a recording. Returns the video id. */
    public synchronized long addVideo(String uid, long createdAtMillis, long durationMillis, String title, byte[] content) {
        Video video = new Video();
        video.id = ++mNextId;
        video.uid = uid;
        video.createdAt = createdAtMillis;
        video.duration = durationMillis;
        video.title = title;
        video.content = content == null ? new byte[0] : content;
        mVideos.put(video.id, video);
        return video.id;
    }

    /** What a camera does when the app turns its push on: registers the listener for the device. */
    public synchronized void addPushDevice(String listenerId, String uid, String secret) {
        Listener listener = mListeners.get(listenerId);
        if (listener == null) {
            listener = new Listener();
            listener.clientId = listenerId;
            mListeners.put(listenerId, listener);
        }
        listener.devices.put(uid, secret);
    }

    /**
     * What the vendor does when it releases a firmware for a device: from then on the device's
     * latest firmware (GET /devices/roms/latests) is this one, its file served from this server.
     */
    public synchronized void publishFirmware(String uid, String version, String changelog, byte[] file) {
        Firmware firmware = new Firmware();
        firmware.version = version;
        firmware.changelog = changelog;
        firmware.name = uid.toUpperCase() + "_" + version + ".pak";
        firmware.file = file;
        mFirmwares.put(uid.toUpperCase(), firmware);
    }

    /**
     * What the vendor does when it releases a firmware for a device for one scene (the cloud's: "cloud"):
     * from then on the latest firmware asked for that scene (GET /devices/roms/latests?scene=) is this
     * one, its package named with the scene it is built for: {@code <UID>_<version>+<scene>.pak}.
     */
    public synchronized void publishFirmware(String uid, String scene, String version, String changelog, byte[] file) {
        Firmware firmware = new Firmware();
        firmware.version = version;
        firmware.changelog = changelog;
        firmware.name = uid.toUpperCase() + "_" + version + "+" + scene + ".pak";
        firmware.file = file;
        mFirmwares.put(uid.toUpperCase() + " " + scene, firmware);
    }

    /**
     * What a battery camera does as it runs: reports its battery to the cloud, at timeMillis: its level
     * (percent), temperature (degrees C), voltage state (0 normal, 1 abnormal) and how long its night
     * vision (IR cut) was on since its last report (ms). GET /devices/{uid}/events/statistics answers
     * the asked days from these reports.
     */
    public synchronized void reportBattery(String uid, long timeMillis, int percent, int temperature, int voltageState, int nightVisionMillis) {
        mBatteryReports.computeIfAbsent(uid.toUpperCase(), k -> new ArrayList<>())
                .add(new long[]{timeMillis, percent, temperature, voltageState, nightVisionMillis});
    }

    /**
     * What the vendor records of each camera it makes: from then on GET /devices/{uid}/profile
     * answers this product profile (type, model, batteryType, qrScan mode), bound or not.
     */
    public synchronized void makeDevice(String uid, String type, String model, int batteryType, int qrMode) {
        JsonObject qrScan = new JsonObject();
        qrScan.addProperty("mode", qrMode);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("model", model);
        o.addProperty("batteryType", batteryType);
        o.add("qrScan", qrScan);
        mMadeDevices.put(uid.toUpperCase(), o);
    }

    /** The same, for a camera with an Ethernet port: its profile's hwFeatures.ethInterface (2: wire-and-scan). */
    public synchronized void makeDevice(String uid, String type, String model, int batteryType, int qrMode, int ethInterface) {
        makeDevice(uid, type, model, batteryType, qrMode);
        JsonObject hw = new JsonObject();
        hw.addProperty("ethInterface", ethInterface);
        mMadeDevices.get(uid.toUpperCase()).add("hwFeatures", hw);
    }

    /** What the vendor does when it puts a file on its web or CDN host: GET path answers it. */
    public synchronized void publishFile(String path, byte[] content) {
        mPublishedFiles.put(path, content);
    }

    /**
     * What the vendor does when it opens a lab feature for some camera models, turned on or off for
     * them: from then on GET /lab/features lists it (active), after those published before.
     */
    public synchronized void publishLabFeature(String name, boolean enabled, String... models) {
        JsonObject feature = new JsonObject();
        feature.addProperty("id", mLabFeatures.size() + 1);
        feature.addProperty("name", name);
        feature.addProperty("status", "active");
        feature.addProperty("enabled", enabled);
        JsonArray list = new JsonArray();
        for (String model : models) {
            list.add(model);
        }
        JsonObject metadata = new JsonObject();
        metadata.add("models", list);
        feature.add("metadata", metadata);
        mLabFeatures.add(feature);
    }

    /**
     * What Google or Facebook answer when the cloud checks a credential the app sends (a Google
     * server auth code, a Facebook access token): the account (subject) and e-mail it belongs to.
     * Credentials no provider knows are refused (12309).
     */
    public synchronized void addThirdPartyIdentity(String system, String credential, String subject, String email) {
        mIdentities.put(system + " " + credential, new String[]{subject, lower(email)});
    }

    /** What a camera does with the last code the app got for it (sent over the SDK): binds itself. */
    public synchronized boolean bindDeviceWithLastCode(String uid, String title, String model, String type) {
        String last = null;
        for (Map.Entry<String, DeviceCode> e : mDeviceCodes.entrySet()) {
            if (e.getValue().clientId.equals(padUid(uid)) && (last == null || e.getValue().expiresAt >= mDeviceCodes.get(last).expiresAt)) {
                last = e.getKey();
            }
        }
        return last != null && bindDevice(last, uid, title, model, type);
    }

    /** The last verification code the cloud would have mailed to this address, or null. */
    public synchronized String lastMailCode(String email) {
        return mMailCodes.get(email == null ? null : email.toLowerCase());
    }

    /**
     * What following the link of the last verification mail to this address does: the address is
     * confirmed (verify_email_address) or becomes the account's (modify_email_address).
     */
    public synchronized boolean openMailLink(String email) {
        String address = lower(email);
        for (Verification v : mVerifications.values()) {
            User user = userById(v.userId);
            if (user == null || !address.equals(v.address) || !v.code.equals(mMailCodes.get(address)) || v.expiresAt < now()) {
                continue;
            }
            if ("account_service.modify_email_address".equals(v.action)) {
                mUsersByEmail.remove(user.email);
                user.email = address;
                mUsersByEmail.put(address, user);
            } else if (!"account_service.verify_email_address".equals(v.action)) {
                continue;
            }
            user.emailVerified = true;
            mVerifications.remove(v.id);
            return true;
        }
        return false;
    }

    /**
     * Billing: gives the account a cloud storage plan (as a purchase would), or takes it away with
     * deviceQuantity 0.
     */
    public synchronized void setPlan(String email, int deviceQuantity, long capacityBytes, int lifetimeDays, int speedlyPlayTrials) {
        User user = mUsersByEmail.get(email.toLowerCase());
        if (user == null) {
            throw new IllegalArgumentException("no account " + email);
        }
        if (deviceQuantity <= 0) {
            user.plan = null;
            return;
        }
        Plan plan = new Plan();
        plan.id = ++mNextId;
        plan.deviceQuantity = deviceQuantity;
        plan.capacity = capacityBytes;
        plan.lifetime = lifetimeDays;
        plan.speedlyPlayTrials = speedlyPlayTrials;
        plan.createdAt = now();
        plan.expiredAt = plan.createdAt + 365 * DAY_MILLIS;
        user.plan = plan;
    }

    // =============================================================== HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            synchronized (this) {
                reply = route(req);
            }
        } catch (ApiError e) {
            reply = e.toReply();
        } catch (RuntimeException e) {
            reply = new ApiError(400, 400, "bad_request", String.valueOf(e.getMessage())).toReply();
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply route(Req req) {
        String p = req.path;
        String m = req.method;
        String[] s = p.substring(1).split("/", -1);

        // ---- OAuth and accounts
        if (p.equals("/oauth2/token") && m.equals("POST")) return token(req);
        if (p.equals("/oauth2/authorization") && m.equals("POST")) return deviceAuthorization(req);
        if (p.equals("/users") && m.equals("POST")) return register(req);
        if (p.equals("/users/@me/profile")) {
            if (m.equals("GET")) return json(profile(auth(req)));
            if (m.equals("PATCH")) return patchProfile(req);
        }
        if (p.equals("/users/@me/avatar/renewal-parameters") && m.equals("GET")) return avatarParameters(req);
        if (p.equals("/uploads/avatars") && m.equals("POST")) return avatarUpload(req);
        if (s.length == 3 && s[0].equals("uploads") && s[1].equals("avatars") && m.equals("GET")) return upload(s[2]);
        if (p.equals("/users/identification") && m.equals("POST")) return identification(req);
        if (p.equals("/users/@me/password") && m.equals("PUT")) return changePassword(req);
        if (p.equals("/users/@me/3rd-credentials")) {
            if (m.equals("GET")) return json(credentials(auth(req)));
            if (m.equals("POST")) return addCredential(req);
        }
        if (s.length == 4 && p.startsWith("/users/@me/3rd-credentials/") && m.equals("DELETE")) return removeCredential(req, s[3]);

        // ---- devices of the account
        if (p.equals("/devices") && m.equals("GET")) return deviceList(auth(req));
        if (s.length == 3 && s[0].equals("devices") && s[2].equals("profile") && m.equals("GET")) return deviceProfile(s[1]);
        if (s.length == 3 && s[0].equals("devices") && s[2].equals("features") && m.equals("PATCH")) return deviceFeatures(req, s[1]);
        if (p.equals("/devices/roms/latests") && m.equals("GET")) return latestRom(req);
        if (s.length == 3 && s[0].equals("roms") && s[1].equals("files") && m.equals("GET")) return romFile(s[2]);
        if (p.equals("/roms/upgrades/reports") && m.equals("POST")) return upgradeReport(req);
        if (s.length == 2 && s[0].equals("devices") && m.equals("DELETE")) return deleteDevice(req, s[1]);
        if (s.length == 3 && s[0].equals("devices") && s[2].equals("bindings") && m.equals("POST")) return redeemDeviceCode(req, s[1]);
        // ---- a battery camera's statistics (the API's /v9.9 host for its flag)
        if (s.length == 4 && s[0].equals("devices") && s[2].equals("events") && s[3].equals("statistics") && m.equals("GET")) return batteryStatistics(s[1], req);
        if (s.length == 5 && s[0].equals("v9.9") && s[1].equals("devices") && s[3].equals("statistics") && s[4].equals("flag")) {
            if (m.equals("GET")) return statisticsFlag(s[2], null);
            if (m.equals("PUT")) return statisticsFlag(s[2], req.json());
        }
        // ---- push server
        if (s.length == 5 && s[0].equals("devices") && s[2].equals("notifications") && s[3].equals("listeners") && m.equals("DELETE")) {
            return removePushDevice(s[1], s[4]);
        }
        if (s.length == 5 && s[0].equals("devices") && s[2].equals("notifications") && s[3].equals("listeners") && m.equals("PUT")) {
            return registerPushDevice(req, s[1], s[4]);
        }
        if (s.length == 2 && s[0].equals("listeners")) {
            if (m.equals("GET")) return listener(s[1]);
            if (m.equals("PATCH")) return patchListener(req, s[1]);
        }
        if (s.length == 3 && s[0].equals("listeners") && s[2].equals("devices") && m.equals("GET")) return listenerDevices(s[1]);

        // ---- videos
        if (p.equals("/videos") && m.equals("GET")) return videoList(req);
        if (p.equals("/videos/quantity") && m.equals("GET")) return videoQuantity(req);
        if (p.equals("/videos/devices") && m.equals("GET")) return videoDevices(req);
        if (p.equals("/videos/urls") && m.equals("GET")) return videoUrls(req);
        if (p.equals("/videos/trails") && m.equals("POST")) return videoTrial(req);
        if (s.length == 3 && s[0].equals("videos") && s[2].equals("url") && m.equals("GET")) return videoUrl(req, s[1]);
        if (s.length == 3 && s[0].equals("videos") && s[2].equals("file.mp4") && m.equals("GET")) return videoFile(req, s[1]);
        if (s.length == 2 && s[0].equals("videos") && m.equals("PATCH")) return renameVideo(req, s[1]);
        if (s.length == 2 && s[0].equals("videos") && m.equals("DELETE")) return deleteVideos(req, s[1]);

        // ---- storage plan and shop (billing)
        if (p.equals("/users/@me/storage-subscription") && m.equals("GET")) return storageSubscription(auth(req));
        if (p.equals("/users/@me/storage-subscription/devices") && m.equals("POST")) return addPlanDevice(req);
        if (s.length == 4 && p.startsWith("/storage/subscription/devices/") && m.equals("DELETE")) return removePlanDevice(req, s[3]);
        if (s.length == 3 && s[0].equals("storage") && s[1].equals("devices") && m.equals("PATCH")) return storageStream(req, s[2]);
        if (p.equals("/storage/availabilities") && m.equals("GET")) return json(new JsonArray());
        if (p.equals("/shop/subscriptions/cloud_storage") && m.equals("GET")) return shopSubscription(auth(req));
        if (p.equals("/shop/plans") && m.equals("GET")) return json(new JsonArray());
        if (p.equals("/lab/features") && m.equals("GET")) {
            auth(req);
            return json(mLabFeatures.deepCopy());
        }
        if (m.equals("GET") && mPublishedFiles.containsKey(p)) return new Reply(200, "application/json; charset=utf-8", mPublishedFiles.get(p));
        throw new ApiError(404, 404, "not_found", "no route " + m + " " + p);
    }

    // =============================================================== accounts

    private Reply token(Req req) {
        Map<String, String> form = req.form();
        String grant = form.get("grant_type");
        if ("password".equals(grant)) {
            User user = mUsersByEmail.get(lower(form.get("username")));
            if (user == null) {
                throw new ApiError(400, 20480, "account_not_found", "account not found");
            }
            if (user.passwordHash == null || !user.passwordHash.equals(hash(user.salt, form.get("password")))) {
                throw new ApiError(400, 8200, "password_incorrect", "password incorrect");
            }
            return json(issueTokens(user));
        }
        if ("refresh_token".equals(grant)) {
            Token refresh = mRefreshTokens.remove(form.get("refresh_token"));
            if (refresh == null || refresh.expiresAt < now()) {
                throw new ApiError(401, 8196, "token_invalid", "refresh token invalid");
            }
            User user = userById(refresh.userId);
            if (user == null) {
                throw new ApiError(401, 20480, "account_not_found", "account not found");
            }
            return json(issueTokens(user));
        }
        if ("third_auth".equals(grant)) {
            return json(issueTokens(thirdPartyUser(form.get("third_auth_system"), form.get("credentials"))));
        }
        throw new ApiError(400, 400, "unsupported_grant_type", "unsupported grant_type " + grant);
    }

    private ApiError thirdPartyRefused() {
        return new ApiError(400, 12309, "third_auth_unavailable", "Google and Facebook sign-in are not available here");
    }

    /** The provider's {subject, e-mail} for a credential sent as {"token":..} / {"code":..} or as the value itself. */
    private String[] identity(String system, String credentials) {
        String value = credentials;
        if (credentials != null && credentials.trim().startsWith("{")) {
            JsonObject o = new JsonParser().parse(credentials).getAsJsonObject();
            value = str(o, o.has("token") ? "token" : "code");
        }
        String[] identity = mIdentities.get(system + " " + value);
        if (identity == null) {
            throw thirdPartyRefused();
        }
        return identity;
    }

    private Credential linkedCredential(String system, String subject) {
        for (Credential c : mCredentials.values()) {
            if (c.system.equals(system) && c.subject.equals(subject)) {
                return c;
            }
        }
        return null;
    }

    private Credential link(User user, String system, String subject) {
        Credential c = new Credential();
        c.id = ++mNextId;
        c.userId = user.id;
        c.system = system;
        c.subject = subject;
        c.createdAt = now();
        mCredentials.put(c.id, c);
        return c;
    }

    /** The account linked to the identity; an identity met first gets a new account without a password. */
    private User thirdPartyUser(String system, String credentials) {
        String[] identity = identity(system, credentials);
        Credential linked = linkedCredential(system, identity[0]);
        if (linked != null) {
            return userById(linked.userId);
        }
        if (mUsersByEmail.containsKey(identity[1])) {
            throw new ApiError(409, 20482, "account_exists", "e-mail address already registered");
        }
        User user = new User();
        user.id = ++mNextId;
        user.email = identity[1];
        user.emailVerified = true;
        user.nickName = identity[1].substring(0, identity[1].indexOf('@'));
        mUsersByEmail.put(user.email, user);
        link(user, system, identity[0]);
        return user;
    }

    private JsonArray credentials(User user) {
        JsonArray list = new JsonArray();
        for (Credential c : mCredentials.values()) {
            if (c.userId == user.id) {
                JsonObject system = new JsonObject();
                system.addProperty("key", c.system);
                system.addProperty("title", "google".equals(c.system) ? "Google" : "Facebook");
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.add("system", system);
                o.addProperty("createdAt", c.createdAt);
                list.add(o);
            }
        }
        return list;
    }

    private Reply addCredential(Req req) {
        User user = auth(req);
        JsonObject body = req.json();
        String system = str(body, "system");
        String[] identity = identity(system, str(body, "credentials"));
        Credential linked = linkedCredential(system, identity[0]);
        if (linked != null && linked.userId != user.id) {
            throw new ApiError(409, 409, "credential_in_use", "linked to another account");
        }
        if (linked == null) {
            link(user, system, identity[0]);
        }
        return json(201, new JsonObject());
    }

    private Reply removeCredential(Req req, String id) {
        User user = auth(req);
        Credential c = mCredentials.get(parseLong(id));
        if (c == null || c.userId != user.id) {
            throw new ApiError(404, 404, "credential_not_found", "no such credential");
        }
        mCredentials.remove(c.id);
        return new Reply(204, "application/json", new byte[0]);
    }

    private JsonObject issueTokens(User user) {
        Token access = new Token(user.id, now() + ACCESS_TOKEN_SECONDS * 1000);
        Token refresh = new Token(user.id, now() + REFRESH_TOKEN_SECONDS * 1000);
        String accessToken = randomToken();
        String refreshToken = randomToken();
        mAccessTokens.put(accessToken, access);
        mRefreshTokens.put(refreshToken, refresh);
        JsonObject o = new JsonObject();
        o.addProperty("token_type", "Bearer");
        o.addProperty("access_token", accessToken);
        o.addProperty("refresh_token", refreshToken);
        o.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        o.addProperty("refresh_token_expires_in", REFRESH_TOKEN_SECONDS);
        return o;
    }

    private Reply register(Req req) {
        JsonObject body = req.json();
        String email = lower(str(body, "email"));
        String password = str(body, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, 20481, "email_invalid", "e-mail address invalid");
        }
        if (password == null || password.length() < 6) {
            throw new ApiError(400, 8201, "password_invalid", "password too short");
        }
        if (mUsersByEmail.containsKey(email)) {
            throw new ApiError(409, 20482, "account_exists", "e-mail address already registered");
        }
        User user = new User();
        user.id = ++mNextId;
        user.email = email;
        setPassword(user, password);
        user.nickName = email.substring(0, email.indexOf('@'));
        mUsersByEmail.put(email, user);
        // A new account is sent the mail that verifies its address (the app says it was sent).
        Verification v = new Verification();
        v.id = ++mNextId;
        v.code = String.format("%06d", mRandom.nextInt(1000000));
        v.userId = user.id;
        v.action = "account_service.verify_email_address";
        v.expiresAt = now() + VERIFY_CODE_MILLIS;
        v.address = email;
        mVerifications.put(v.id, v);
        mMailCodes.put(email, v.code);
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        return json(201, o);
    }

    private JsonObject profile(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("account", user.email);
        o.addProperty("hasPassword", user.passwordHash != null);
        JsonObject email = new JsonObject();
        email.addProperty("address", user.email);
        email.addProperty("status", user.emailVerified ? "verified" : "unverified");
        o.add("email", email);
        o.add("roles", new JsonArray());
        o.addProperty("nickName", user.nickName);
        o.addProperty("firstName", user.firstName);
        o.addProperty("lastName", user.lastName);
        o.addProperty("locale", user.locale);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("url", user.avatarKey == null ? null : mBaseUrl + "/uploads/avatars/" + user.avatarKey);
        o.add("avatar", avatar);
        o.addProperty("gender", user.gender);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("cloud.enabled", true);
        o.add("metadata", metadata);
        return o;
    }

    private Reply patchProfile(Req req) {
        User user = auth(req);
        JsonObject body = req.json();
        if (body.has("nickName")) user.nickName = str(body, "nickName");
        if (body.has("firstName")) user.firstName = str(body, "firstName");
        if (body.has("lastName")) user.lastName = str(body, "lastName");
        if (body.has("locale")) user.locale = str(body, "locale");
        if (body.has("gender")) user.gender = str(body, "gender");
        if (body.has("avatar")) {
            // The avatar is the file last uploaded with the renewal parameters.
            if (user.pendingAvatarKey == null || !mUploads.containsKey(user.pendingAvatarKey)) {
                throw new ApiError(400, 400, "avatar_not_uploaded", "no uploaded avatar");
            }
            user.avatarKey = user.pendingAvatarKey;
        }
        return json(profile(user));
    }

    private Reply avatarParameters(Req req) {
        User user = auth(req);
        String key = "avatar-" + user.id + "-" + (++mNextId) + "." + (req.query.getOrDefault("type", "jpg"));
        String ticket = randomToken();
        user.pendingAvatarKey = key;
        user.pendingAvatarTicket = ticket;
        JsonObject o = new JsonObject();
        o.addProperty("url", mBaseUrl + "/uploads/avatars");
        JsonObject inputs = new JsonObject();
        inputs.addProperty("key", key);
        inputs.addProperty("ticket", ticket);
        o.add("inputs", inputs);
        return json(o);
    }

    private Reply avatarUpload(Req req) {
        Map<String, byte[]> parts = req.multipart();
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String ticket = parts.containsKey("ticket") ? new String(parts.get("ticket"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        User owner = null;
        for (User user : mUsersByEmail.values()) {
            if (key != null && key.equals(user.pendingAvatarKey) && ticket != null && ticket.equals(user.pendingAvatarTicket)) {
                owner = user;
            }
        }
        if (owner == null || file == null) {
            throw new ApiError(403, 403, "upload_denied", "upload parameters invalid");
        }
        mUploads.put(key, file);
        return new Reply(204, "application/json", new byte[0]);
    }

    private Reply upload(String key) {
        byte[] bytes = mUploads.get(key);
        if (bytes == null) {
            throw new ApiError(404, 404, "not_found", "no such file");
        }
        return new Reply(200, "image/jpeg", bytes);
    }

    private Reply identification(Req req) {
        JsonObject body = req.json();
        String type = str(body, "type");
        String action = str(body, "action");
        User user;
        if ("password".equals(type)) {
            user = auth(req);
            if (user.passwordHash == null || !user.passwordHash.equals(hash(user.salt, str(body, "password")))) {
                throw new ApiError(400, 8200, "password_incorrect", "password incorrect");
            }
        } else if ("email".equals(type)) {
            String account = lower(str(body, "account"));
            user = req.bearer() != null ? auth(req) : mUsersByEmail.get(account);
            if (user == null) {
                throw new ApiError(400, 20480, "account_not_found", "account not found");
            }
        } else {
            throw new ApiError(400, 400, "type_invalid", "unknown identification type " + type);
        }
        Verification v = new Verification();
        v.id = ++mNextId;
        v.code = String.format("%06d", mRandom.nextInt(1000000));
        v.userId = user.id;
        v.action = action;
        v.expiresAt = now() + VERIFY_CODE_MILLIS;
        mVerifications.put(v.id, v);
        if ("email".equals(type)) {
            // The code goes out by e-mail (a new address gets it for a change); its id is what the next step names.
            JsonObject args = body.has("email") && body.get("email").isJsonObject() && body.getAsJsonObject("email").has("args")
                    ? body.getAsJsonObject("email").getAsJsonObject("args") : new JsonObject();
            v.address = str(args, "newAddress") != null ? lower(str(args, "newAddress")) : user.email;
            mMailCodes.put(v.address, v.code);
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            return json(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("code", v.code);
        return json(o);
    }

    private Reply changePassword(Req req) {
        User user = auth(req);
        Verification v = verification(req, user, "account_service.modify_user_password");
        String password = str(req.json(), "password");
        if (password == null || password.length() < 6) {
            throw new ApiError(400, 8201, "password_invalid", "password too short");
        }
        mVerifications.remove(v.id);
        setPassword(user, password);
        // A new password ends the other sessions of the account.
        mRefreshTokens.values().removeIf(t -> t.userId == user.id);
        return json(new JsonObject());
    }

    private Verification verification(Req req, User user, String action) {
        Verification v = null;
        try {
            v = mVerifications.get(Long.parseLong(req.header("X-Verify-Id")));
        } catch (NumberFormatException ignored) {
        }
        if (v == null || v.userId != user.id || v.expiresAt < now() || !v.code.equals(req.header("X-Verify-Code"))
                || (v.action != null && !v.action.equals(action))) {
            throw new ApiError(403, 8199, "verify_code_invalid", "verification invalid");
        }
        return v;
    }

    // =============================================================== devices

    private Reply deviceAuthorization(Req req) {
        User user = auth(req);
        JsonObject body = req.json();
        String clientId = str(body, "clientId");
        if (clientId == null || clientId.isEmpty()) {
            throw new ApiError(400, 400, "client_id_missing", "clientId missing");
        }
        for (BoundDevice device : mDevices.values()) {
            if (padUid(device.uid).equals(clientId) && device.ownerId != 0 && device.ownerId != user.id) {
                throw new ApiError(409, 12306, "device_bound_by_other", "device bound to another account");
            }
        }
        DeviceCode code = new DeviceCode();
        code.userId = user.id;
        code.clientId = clientId;
        code.expiresAt = now() + VERIFY_CODE_MILLIS;
        JsonObject options = body.has("options") && body.get("options").isJsonObject() ? body.getAsJsonObject("options") : null;
        code.enableCloudStorage = options == null || !options.has("enable_cloud_storage")
                || options.get("enable_cloud_storage").getAsBoolean();
        String value = randomToken();
        mDeviceCodes.put(value, code);
        JsonObject o = new JsonObject();
        o.addProperty("code", value);
        return json(o);
    }

    private Reply deviceList(User user) {
        JsonArray devices = new JsonArray();
        for (BoundDevice d : mDevices.values()) {
            if (d.ownerId != user.id) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("uid", d.uid);
            o.addProperty("type", d.type);
            o.addProperty("title", d.title);
            o.addProperty("model", d.model);
            o.addProperty("createdAt", d.createdAt);
            o.addProperty("modifiedAt", d.modifiedAt);
            o.addProperty("status", "associated");
            o.addProperty("associatedAt", d.associatedAt);
            o.addProperty("loginEverywhere", false);
            JsonObject features = d.features != null ? d.features.deepCopy() : new JsonObject();
            // The cloud takes every stream of a device (the names UserDeviceListItemInfo.FeatureSet reads).
            features.addProperty("storage.streams.main.enabled", true);
            features.addProperty("storage.streams.sub.enabled", true);
            features.addProperty("storage.streams.ext.enabled", true);
            o.add("featureSet", features);
            devices.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("devices", devices);
        return json(o);
    }

    private BoundDevice ownDevice(User user, String uid) {
        BoundDevice device = mDevices.get(uid);
        if (device == null || device.ownerId != user.id) {
            throw new ApiError(403, 403, "device_not_bound", "device not bound to this account");
        }
        return device;
    }

    /**
     * A camera redeeming the code the app handed it ({code, title, model, type}; the camera
     * stand-in sends it): bindDevice. A code unknown, expired or issued for another device: 400.
     */
    private Reply redeemDeviceCode(Req req, String uid) {
        JsonObject body = req.json();
        if (!bindDevice(str(body, "code"), uid, str(body, "title"), str(body, "model"), str(body, "type"))) {
            throw new ApiError(400, 400, "code_invalid", "authorization code invalid");
        }
        return new Reply(204, "application/json", new byte[0]);
    }

    private Reply deleteDevice(Req req, String uid) {
        User user = auth(req);
        BoundDevice device = ownDevice(user, uid);
        device.ownerId = 0;
        if (user.plan != null) {
            user.plan.devices.remove(uid);
        }
        return new Reply(204, "application/json", new byte[0]);
    }

    private Reply deviceFeatures(Req req, String uid) {
        BoundDevice device = ownDevice(auth(req), uid);
        JsonObject body = req.json();
        if (device.features == null) {
            device.features = new JsonObject();
        }
        // SetSmartHomeRequest's {enabled, googleHome{features}, amazonAlexa{features}}, kept as the
        // device list answers it: enabled is the mask of the features turned on.
        boolean enabled = body.has("enabled") && body.get("enabled").getAsBoolean();
        for (String[] k : new String[][]{{"googleHome", "google_home"}, {"amazonAlexa", "amazon_alexa"}}) {
            if (body.has(k[0]) && body.get(k[0]).isJsonObject()) {
                JsonObject sent = body.getAsJsonObject(k[0]);
                long features = sent.has("features") ? sent.get("features").getAsLong() : 0;
                JsonObject item = new JsonObject();
                item.addProperty("enabled", enabled ? features : 0);
                item.addProperty("features", features);
                device.features.add(k[0], item);
                device.features.addProperty("smarthome." + k[1] + ".enabled", enabled ? features : 0);
                device.features.addProperty("smarthome." + k[1] + ".features", features);
            }
        }
        device.modifiedAt = now();
        return json(new JsonObject());
    }

    /** A made camera's product profile (makeDevice), else a bound device's type and model, else 28672. */
    private Reply deviceProfile(String uid) {
        return json(profileOf(uid));
    }

    private JsonObject profileOf(String uid) {
        if (mMadeDevices.containsKey(uid.toUpperCase())) {
            return mMadeDevices.get(uid.toUpperCase());
        }
        BoundDevice device = mDevices.get(uid);
        if (device == null) {
            throw new ApiError(404, 28672, "uid_not_registered", "device unknown");
        }
        // a bound camera the maker's record doesn't hold: a plain one (no battery, no QR set-up)
        JsonObject qrScan = new JsonObject();
        qrScan.addProperty("mode", 0);
        JsonObject o = new JsonObject();
        o.addProperty("type", device.type);
        o.addProperty("model", device.model);
        o.addProperty("batteryType", 0);
        o.add("qrScan", qrScan);
        return o;
    }

    /**
     * A battery camera's statistics of the asked time (date=<begin>-<end>, seconds; days counted from
     * begin, the first day 1) from its reports (reportBattery): its heartbeats (reports) by day, RF
     * alarms (none reported), its night-vision periods by day ({duration} ms) and its battery as its
     * last report in that time told (percent; low at 10% or below, the level the app calls low; state:
     * the voltage state; temperature; unplugged, not charging). A camera the maker's record holds as no
     * battery camera has none to keep. Unknown: 404 28672.
     */
    private Reply batteryStatistics(String uid, Req req) {
        JsonObject data = new JsonObject();
        if (profileOf(uid).get("batteryType").getAsInt() > 0) {
            String[] range = req.query.get("date").split("-");
            long begin = Long.parseLong(range[0]), end = Long.parseLong(range[1]);
            JsonObject heartBeats = new JsonObject(), ircut = new JsonObject();
            long[] last = null;
            for (long[] r : mBatteryReports.getOrDefault(uid.toUpperCase(), Collections.emptyList())) {
                long t = r[0] / 1000;
                if (t < begin || t > end) {
                    continue;
                }
                String day = String.valueOf((t - begin) / (DAY_MILLIS / 1000) + 1);
                heartBeats.addProperty(day, (heartBeats.has(day) ? heartBeats.get(day).getAsInt() : 0) + 1);
                if (r[4] > 0) {
                    JsonObject period = new JsonObject();
                    period.addProperty("duration", r[4]);
                    if (!ircut.has(day)) {
                        ircut.add(day, new JsonArray());
                    }
                    ircut.getAsJsonArray(day).add(period);
                }
                if (last == null || r[0] >= last[0]) {
                    last = r;
                }
            }
            data.add("heartBeats", heartBeats);
            data.add("rfAlarm", new JsonObject());
            data.add("ircut", ircut);
            if (last != null) {
                JsonObject battery = new JsonObject();
                battery.addProperty("percent", last[1]);
                battery.addProperty("low", last[1] <= 10 ? 1 : 0);
                battery.addProperty("state", last[3]);
                battery.addProperty("temperature", last[2]);
                battery.addProperty("pluginType", 0);
                battery.addProperty("chargeStatus", 0);
                data.add("battery", battery);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(o);
    }

    /** Whether the user allows the camera's statistics: as last put ({"flag"}), false until then. */
    private Reply statisticsFlag(String uid, JsonObject put) {
        if (put != null) {
            mStatisticsFlags.put(uid.toUpperCase(), put.get("flag").getAsBoolean());
        }
        JsonObject data = new JsonObject();
        data.addProperty("flag", Boolean.TRUE.equals(mStatisticsFlags.get(uid.toUpperCase())));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(o);
    }

    /**
     * The device's latest firmware (publishFirmware) for the asked scene, else its latest one, when its
     * build is another one: needupdate 1 with the file to download; else, or when none is published for
     * it, needupdate 0.
     */
    private Reply latestRom(Req req) {
        String uid = req.query.get("uid");
        Firmware firmware = uid == null ? null
                : mFirmwares.getOrDefault(uid.toUpperCase() + " " + req.query.get("scene"), mFirmwares.get(uid.toUpperCase()));
        if (firmware == null || firmware.version.equals(req.query.get("build"))) {
            return json(romNone());
        }
        JsonObject file = new JsonObject();
        file.addProperty("type", "firmware");
        file.addProperty("url", mBaseUrl + "/roms/files/" + firmware.name);
        file.addProperty("name", firmware.name);
        file.addProperty("size", String.valueOf(firmware.file.length));
        file.addProperty("ver", firmware.version);
        JsonArray files = new JsonArray();
        files.add(file);
        JsonObject o = new JsonObject();
        o.addProperty("needupdate", 1);
        o.addProperty("version", firmware.version);
        o.addProperty("changelog", firmware.changelog);
        o.add("files", files);
        return json(o);
    }

    private Reply romFile(String name) {
        for (Firmware firmware : mFirmwares.values()) {
            if (firmware.name.equals(name)) {
                return new Reply(200, "application/octet-stream", firmware.file);
            }
        }
        throw new ApiError(404, 404, "not_found", "no such file");
    }

    /** A device's report of a finished upgrade ({uid, sourceVersion, targetVersion, date, ...}): kept. */
    private Reply upgradeReport(Req req) {
        mUpgradeReports.add(req.json());
        return json(ok(null));
    }

    /** The upgrade reports received, oldest first. */
    public synchronized List<JsonObject> upgradeReports() {
        return new ArrayList<>(mUpgradeReports);
    }

    /** No newer firmware: needupdate 0. */
    private JsonObject romNone() {
        JsonObject o = new JsonObject();
        o.addProperty("needupdate", 0);
        o.add("files", new JsonArray());
        return o;
    }

    // =============================================================== videos

    private boolean canSee(User user, Video video) {
        BoundDevice device = mDevices.get(video.uid);
        return device != null && device.ownerId == user.id;
    }

    private List<Video> videosOf(User user, Req req) {
        long start = longParam(req, "start_at", Long.MIN_VALUE);
        long end = longParam(req, "end_at", Long.MAX_VALUE);
        String uid = req.query.get("uid");
        List<Video> list = new ArrayList<>();
        for (Video v : mVideos.values()) {
            if (canSee(user, v) && v.createdAt >= start && v.createdAt <= end && (uid == null || uid.equals(v.uid))) {
                list.add(v);
            }
        }
        list.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        return list;
    }

    private Reply videoList(Req req) {
        User user = auth(req);
        List<Video> list = videosOf(user, req);
        int startIndex = (int) longParam(req, "start_index", 0);
        int count = (int) longParam(req, "count", list.size());
        JsonArray videos = new JsonArray();
        for (int i = Math.max(0, startIndex); i < list.size() && i < startIndex + count; i++) {
            videos.add(videoJson(list.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.add("videos", videos);
        return json(o);
    }

    private JsonObject videoJson(Video v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("createdAt", v.createdAt);
        o.addProperty("uid", v.uid);
        o.addProperty("duration", v.duration);
        o.addProperty("title", v.title);
        o.addProperty("channel", 0);
        o.addProperty("type", "video");
        o.addProperty("size", v.content.length);
        o.add("coverUrl", JsonNull.INSTANCE);
        o.addProperty("expiredAt", v.createdAt + 30 * DAY_MILLIS);
        o.addProperty("stream", "main");
        return o;
    }

    /** Videos per day: index = whole days from start_at. */
    private Reply videoQuantity(Req req) {
        User user = auth(req);
        long start = longParam(req, "start_at", 0);
        Map<Integer, Integer> perDay = new TreeMap<>();
        for (Video v : videosOf(user, req)) {
            int index = (int) ((v.createdAt - start) / DAY_MILLIS);
            perDay.merge(index, 1, Integer::sum);
        }
        JsonArray videos = new JsonArray();
        for (Map.Entry<Integer, Integer> e : perDay.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("index", e.getKey());
            o.addProperty("total", e.getValue());
            videos.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("videos", videos);
        return json(o);
    }

    private Reply videoDevices(Req req) {
        User user = auth(req);
        Set<String> uids = new LinkedHashSet<>();
        for (Video v : mVideos.values()) {
            if (canSee(user, v)) {
                uids.add(v.uid);
            }
        }
        JsonArray array = new JsonArray();
        for (String uid : uids) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            array.add(o);
        }
        return json(array);
    }

    private Video ownVideo(User user, String id) {
        Video video;
        try {
            video = mVideos.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            video = null;
        }
        if (video == null || !canSee(user, video)) {
            throw new ApiError(404, 404, "video_not_found", "video not found");
        }
        return video;
    }

    /** Ends in the file's extension, as a CDN's file does: the app names a download after it. */
    private String fileUrl(Video video) {
        String ticket = randomToken();
        video.tickets.add(ticket);
        return mBaseUrl + "/v1.0/videos/" + video.id + "/file.mp4?ticket=" + ticket;
    }

    private Reply videoUrl(Req req, String id) {
        Video video = ownVideo(auth(req), id);
        JsonObject o = new JsonObject();
        o.addProperty("url", fileUrl(video));
        return json(o);
    }

    private Reply videoUrls(Req req) {
        User user = auth(req);
        JsonObject urls = new JsonObject();
        for (String id : req.queryAll("id")) {
            Video video = mVideos.get(parseLong(id));
            if (video != null && canSee(user, video)) {
                urls.addProperty(String.valueOf(video.id), fileUrl(video));
            }
        }
        JsonObject o = new JsonObject();
        o.add("urls", urls);
        return json(o);
    }

    private Reply videoFile(Req req, String id) {
        Video video = mVideos.get(parseLong(id));
        if (video == null || !video.tickets.contains(req.query.get("ticket"))) {
            throw new ApiError(403, 403, "url_invalid", "url invalid");
        }
        return new Reply(200, "video/mp4", video.content);
    }

    private Reply renameVideo(Req req, String id) {
        Video video = ownVideo(auth(req), id);
        String title = str(req.json(), "title");
        if (title == null) {
            throw new ApiError(400, 400, "title_missing", "title missing");
        }
        video.title = title;
        JsonObject o = new JsonObject();
        o.addProperty("id", video.id);
        o.addProperty("title", video.title);
        return json(o);
    }

    private Reply deleteVideos(Req req, String ids) {
        User user = auth(req);
        JsonArray results = new JsonArray();
        for (String id : ids.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            Video video = mVideos.get(parseLong(id));
            JsonObject o = new JsonObject();
            o.addProperty("id", parseLong(id));
            if (video != null && canSee(user, video)) {
                mVideos.remove(video.id);
                o.addProperty("code", 0);
            } else {
                o.addProperty("code", 404);
            }
            results.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("videos", results);
        return json(o);
    }

    private Reply videoTrial(Req req) {
        User user = auth(req);
        Plan plan = activePlan(user);
        if (plan.speedlyPlayTrials <= 0) {
            throw new ApiError(403, 403, "trial_used_up", "no speed-play trials left");
        }
        plan.speedlyPlayTrials--;
        return json(new JsonObject());
    }

    // =============================================================== billing

    private Plan activePlan(User user) {
        if (user.plan == null || user.plan.expiredAt < now()) {
            throw noSubscription();
        }
        return user.plan;
    }

    private ApiError noSubscription() {
        return new ApiError(404, 53258, "subscription_not_found", "no subscription");
    }

    /** No plan: an empty answer. */
    private Reply storageSubscription(User user) {
        Plan plan = user.plan;
        if (plan == null) {
            return new Reply(200, "application/json", new byte[0]);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", plan.id);
        o.addProperty("planId", plan.id);
        o.addProperty("createdAt", plan.createdAt);
        o.addProperty("expiredAt", plan.expiredAt);
        long used = 0;
        for (Video v : mVideos.values()) {
            if (canSee(user, v) && plan.devices.contains(v.uid)) {
                used += v.content.length;
            }
        }
        o.addProperty("usedSpace", used);
        o.addProperty("capacity", plan.capacity);
        o.addProperty("lifetime", plan.lifetime);
        o.addProperty("deviceQuantity", plan.deviceQuantity);
        o.addProperty("status", plan.expiredAt < now() ? "expired" : "active");
        o.addProperty("autoExtend", false);
        o.addProperty("enableMotion", true);
        o.addProperty("enableRegular", false);
        JsonArray devices = new JsonArray();
        for (String uid : plan.devices) {
            devices.add(uid);
        }
        o.add("devices", devices);
        // Each plan device's upload stream (ConfigCloudStreamActivity), as the JSON text
        // CloudConfigUploadFragment reads: [{uid, stream{type}}], "auto" until one is chosen.
        JsonArray devicesList = new JsonArray();
        for (String uid : plan.devices) {
            BoundDevice d = mDevices.get(uid);
            JsonObject stream = new JsonObject();
            stream.addProperty("type", d == null || d.stream == null ? "auto" : d.stream);
            JsonObject entry = new JsonObject();
            entry.addProperty("uid", uid);
            entry.add("stream", stream);
            devicesList.add(entry);
        }
        o.addProperty("devicesList", devicesList.toString());
        JsonObject speedly = new JsonObject();
        speedly.addProperty("enabled", plan.speedlyPlayTrials > 0);
        speedly.addProperty("remainTrailTimes", plan.speedlyPlayTrials);
        o.add("speedlyPlay", speedly);
        return json(o);
    }

    private Reply addPlanDevice(Req req) {
        User user = auth(req);
        Plan plan = activePlan(user);
        Map<String, String> body = req.form();
        String uid = body.get("uid");
        ownDevice(user, uid);
        if (!plan.devices.contains(uid) && plan.devices.size() >= plan.deviceQuantity) {
            throw new ApiError(403, 53259, "plan_full", "the plan holds no more devices");
        }
        plan.devices.add(uid);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "ok");
        return json(o);
    }

    private Reply removePlanDevice(Req req, String uid) {
        User user = auth(req);
        Plan plan = activePlan(user);
        if (!plan.devices.remove(uid)) {
            throw new ApiError(404, 404, "device_not_in_plan", "device not in the plan");
        }
        // CloudConfigUploadFragment reads the answer as CommonMessageBean (code 0 = removed).
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "ok");
        return json(o);
    }

    private Reply storageStream(Req req, String uid) {
        BoundDevice device = ownDevice(auth(req), uid);
        JsonObject body = req.json();
        JsonObject stream = body.has("stream") && body.get("stream").isJsonObject() ? body.getAsJsonObject("stream") : null;
        String type = stream == null ? null : str(stream, "type");
        // ConfigCloudStreamActivity sends main (clear), ext (balanced) or sub (fluent).
        if (!"main".equals(type) && !"ext".equals(type) && !"sub".equals(type)) {
            throw new ApiError(400, 400, "stream_invalid", "stream type invalid");
        }
        device.stream = type;
        return json(new JsonObject());
    }

    /** The shop's view of the subscription: none unless the account has a plan. */
    private Reply shopSubscription(User user) {
        Plan plan = user.plan;
        if (plan == null) {
            throw noSubscription();
        }
        boolean active = plan.expiredAt >= now();
        JsonObject o = new JsonObject();
        o.addProperty("isActive", active);
        o.addProperty("status", active ? "active" : "expired");
        o.addProperty("nextSwitchableAt", plan.createdAt);
        JsonObject cycle = new JsonObject();
        cycle.addProperty("startedAt", plan.createdAt);
        cycle.addProperty("endingAt", plan.expiredAt);
        o.add("cycle", cycle);
        JsonObject p = new JsonObject();
        p.addProperty("id", plan.id);
        // The plan as the shop sells it: BasicPlanFragment shows its title and price period.
        p.addProperty("title", "Cloud " + plan.deviceQuantity + " cameras");
        p.addProperty("serialName", "cloud_storage");
        p.addProperty("isDisable", false);
        JsonObject interval = new JsonObject();
        interval.addProperty("frequency", 1);
        interval.addProperty("unit", "month");
        JsonObject standard = new JsonObject();
        standard.addProperty("salePrice", "0.00");
        standard.add("interval", interval);
        JsonObject planCycle = new JsonObject();
        planCycle.add("standard", standard);
        p.add("cycle", planCycle);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("deviceQuantity", plan.deviceQuantity);
        metadata.addProperty("storageCapacity", plan.capacity);
        metadata.addProperty("videoLifeTime", plan.lifetime);
        p.add("metadata", metadata);
        o.add("plan", p);
        return json(o);
    }

    // =============================================================== push server

    private JsonObject ok(JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("detail", "ok");
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.addProperty("isSuccess", true);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private Listener listenerOrFail(String id) {
        Listener listener = mListeners.get(id);
        if (listener == null) {
            throw new ApiError(404, 404, "listener_not_found", "listener not found");
        }
        return listener;
    }

    private JsonArray pushDevices(Listener listener) {
        JsonArray devices = new JsonArray();
        for (Map.Entry<String, String> e : listener.devices.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("uid", e.getKey());
            d.addProperty("secret", e.getValue());
            devices.add(d);
        }
        return devices;
    }

    private Reply listener(String id) {
        Listener listener = listenerOrFail(id);
        JsonObject data = new JsonObject();
        data.addProperty("defaultSound", listener.defaultSound);
        data.add("devices", pushDevices(listener));
        return json(ok(data));
    }

    private Reply listenerDevices(String id) {
        return json(ok(pushDevices(listenerOrFail(id))));
    }

    private Reply patchListener(Req req, String id) {
        JsonObject body = req.json();
        Listener listener = mListeners.get(id);
        if (listener == null) {
            listener = new Listener();
            listener.clientId = id;
        }
        String newId = str(body, "clientId");
        if (body.has("clientType")) listener.clientType = str(body, "clientType");
        if (body.has("token")) listener.token = str(body, "token");
        if (body.has("defaultSound")) listener.defaultSound = str(body, "defaultSound");
        mListeners.remove(id);
        if (newId != null && !newId.isEmpty()) {
            listener.clientId = newId;
        }
        mListeners.put(listener.clientId, listener);
        return json(ok(null));
    }

    /** A camera registering the phone (listener) for its alarms: the listener's client type and token as sent. */
    private Reply registerPushDevice(Req req, String uid, String listenerId) {
        JsonObject body = req.json();
        addPushDevice(listenerId, uid, "");
        Listener listener = mListeners.get(listenerId);
        if (body.has("clientType")) listener.clientType = str(body, "clientType");
        if (body.has("token")) listener.token = str(body, "token");
        return json(ok(null));
    }

    private Reply removePushDevice(String uid, String listenerId) {
        Listener listener = listenerOrFail(listenerId);
        if (listener.devices.remove(uid) == null) {
            throw new ApiError(404, 404, "device_not_found", "device not registered for this listener");
        }
        return json(ok(null));
    }

    // =============================================================== helpers

    private User auth(Req req) {
        String bearer = req.bearer();
        if (bearer == null || bearer.isEmpty()) {
            throw new ApiError(401, 401, "unauthorized", "no access token");
        }
        Token token = mAccessTokens.get(bearer);
        if (token == null) {
            throw new ApiError(401, 8196, "token_invalid", "access token invalid");
        }
        if (token.expiresAt < now()) {
            throw new ApiError(401, 8198, "token_expired", "access token expired");
        }
        User user = userById(token.userId);
        if (user == null) {
            throw new ApiError(401, 20480, "account_not_found", "account not found");
        }
        return user;
    }

    private User userById(long id) {
        for (User user : mUsersByEmail.values()) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    private void setPassword(User user, String password) {
        byte[] salt = new byte[16];
        mRandom.nextBytes(salt);
        user.salt = hex(salt);
        user.passwordHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            digest.update(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[20];
        mRandom.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The app's clientId for a device: its uid right-padded with '0' to 24 characters. */
    static String padUid(String uid) {
        StringBuilder sb = new StringBuilder(uid == null ? "" : uid);
        while (sb.length() < 24) {
            sb.append('0');
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long longParam(Req req, String key, long fallback) {
        String v = req.query.get(key);
        if (v == null || v.isEmpty()) {
            return fallback;
        }
        long l = parseLong(v);
        return l == -1 && !"-1".equals(v.trim()) ? fallback : l;
    }

    private Reply json(JsonElement body) {
        return json(200, body);
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // =============================================================== request / reply

    private static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final List<String[]> queryPairs = new ArrayList<>();
        final byte[] body;
        final HttpExchange exchange;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase();
            String p = exchange.getRequestURI().getRawPath();
            // The API host's version prefix is optional; trailing slashes are not significant.
            if (p.startsWith("/v1.0/") || p.equals("/v1.0")) {
                p = p.substring(5);
            }
            while (p.length() > 1 && p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            path = p.isEmpty() ? "/" : decode(p);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    queryPairs.add(new String[]{k, v});
                    query.putIfAbsent(k, v);
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
        }

        /** Values are taken as sent when they are not valid URL encoding (the app sends some raw). */
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        List<String> queryAll(String key) {
            List<String> values = new ArrayList<>();
            for (String[] pair : queryPairs) {
                if (pair[0].equals(key)) {
                    values.add(pair[1]);
                }
            }
            return values;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bearer() {
            String h = header("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return null;
            }
            return h.substring(7).trim();
        }

        String contentType() {
            String type = header("Content-Type");
            return type == null ? "" : type.toLowerCase();
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty() || text.equals("null")) {
                return new JsonObject();
            }
            JsonElement e = new JsonParser().parse(text);
            if (!e.isJsonObject()) {
                throw new ApiError(400, 400, "body_invalid", "JSON object expected");
            }
            return e.getAsJsonObject();
        }

        /** A form body, or a JSON object body, as a flat map. */
        Map<String, String> form() {
            Map<String, String> map = new LinkedHashMap<>();
            if (contentType().contains("json")) {
                for (Map.Entry<String, JsonElement> e : json().entrySet()) {
                    JsonElement v = e.getValue();
                    map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return map;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new ApiError(400, 400, "body_invalid", "form body invalid");
                }
            }
            return map;
        }

        /** The parts of a multipart/form-data body by name. */
        Map<String, byte[]> multipart() {
            String type = header("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                throw new ApiError(400, 400, "body_invalid", "multipart body expected");
            }
            String boundary = type.substring(b + 9).replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, byte[]> parts = new HashMap<>();
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int contentStart = headersEnd + 4;
                    int contentEnd = next - 2; // the CRLF before the delimiter
                    byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    parts.put(name, content);
                }
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An error answer: {"error":{"code":..,"symbol":..,"message":..}} with an HTTP status. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final String symbol;

        ApiError(int status, int code, String symbol, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.symbol = symbol;
        }

        Reply toReply() {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("symbol", symbol);
            error.addProperty("message", getMessage());
            JsonObject o = new JsonObject();
            o.add("error", error);
            return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // =============================================================== records

    private static final class User {
        long id;
        String email;
        String salt;
        String passwordHash;
        boolean emailVerified;
        String nickName;
        String firstName;
        String lastName;
        String locale;
        String gender;
        String avatarKey;
        String pendingAvatarKey;
        String pendingAvatarTicket;
        Plan plan;
    }

    private static final class Credential {
        long id;
        long userId;
        String system;
        String subject;
        long createdAt;
    }

    private static final class Token {
        final long userId;
        final long expiresAt;

        Token(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Verification {
        String address;
        long id;
        String code;
        long userId;
        String action;
        long expiresAt;
    }

    private static final class DeviceCode {
        long userId;
        String clientId;
        long expiresAt;
        boolean enableCloudStorage;
    }

    private static final class BoundDevice {
        String uid;
        long ownerId;
        String title;
        String model;
        String type;
        long createdAt;
        long modifiedAt;
        long associatedAt;
        boolean cloudStorage;
        String stream;
        JsonObject features;
    }

    private static final class Video {
        long id;
        String uid;
        long createdAt;
        long duration;
        String title;
        byte[] content;
        final Set<String> tickets = new LinkedHashSet<>();
    }

    private static final class Plan {
        long id;
        int deviceQuantity;
        long capacity;
        int lifetime;
        int speedlyPlayTrials;
        long createdAt;
        long expiredAt;
        final List<String> devices = Collections.synchronizedList(new ArrayList<>());
    }

    private static final class Firmware {
        String version;
        String changelog;
        String name;
        byte[] file;
    }

    private static final class Listener {
        String clientId;
        String clientType;
        String token;
        String defaultSound = "classic";  // the push server's sound until the phone picks one
        final Map<String, String> devices = new LinkedHashMap<>();
    }
}
