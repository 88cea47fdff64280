/*
 * Asks for the latest firmware for a device. The constructor maps a type constant to a method and
 * scene pair, and request stores the delegate and sends asynchronously. getParamsMap then builds
 * the parameters from the uid, the build version, method, scene, a fixed full mode and the current
 * language. Bean and FilesBean hold the reply: an update flag, board, version, changelog and a
 * list of files. setFwVer lets the build value change between sends on the same instance.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GetLatestRomRequest extends GetRequest {
    private static final String TAG = "IfUrgentUploadUpdateRequest";

    private static final String URL = "https://apis.vendor.example/v1.0/devices/roms/latests";

    private static final String UID = "uid";
    /**
     * The firmware version is sent under the parameter key "build", not "version".
     */
    private static final String VERSION = "build";

    /**
     * Type constants passed to the constructor; setMethodAndScene turns each one into method and
     * scene values.
     */
    public static final int TYPE_URGENT = 0;
    public static final int TYPE_REMOTE_USER = 1;
    public static final int TYPE_CLOUD = 2;
    public static final int TYPE_SMART_HOME = 3;
    public static final int TYPE_BASE = 4;

    private Delegate mDelegate;
    private final String uid;
    private String version;

    /**
     * Both fields start empty, so an unmatched type, or a type that sets only method, still sends
     * an empty string and never null.
     */
    private String scene = "";
    private String method = "";


    private Call mGetForceUpdateCall;

    public GetLatestRomRequest(String uid, String version, int type) {
        setMethodAndScene(type);
        // The uid is upper-cased before it is stored, so "ab12" becomes "AB12". A null uid throws
        // NullPointerException.
        this.uid = uid.toUpperCase();
        this.version = version;
    }

    /**
     * set scene and method according to type value
     */
    private void setMethodAndScene(int type) {
        // For example, TYPE_CLOUD gives method "app" and scene "cloud". TYPE_REMOTE_USER gives
        // method "manual" and TYPE_URGENT gives "assist", both leaving scene as "". A value
        // outside 0 to 4 leaves both fields empty.
        switch (type) {
            case TYPE_BASE:
                scene = "base_support";
                method = "app";
                break;
            case TYPE_CLOUD:
                scene = "cloud";
                method = "app";
                break;
            case TYPE_SMART_HOME:
                scene = "smart_home";
                method = "app";
                break;
            case TYPE_REMOTE_USER:
                method = "manual";
                break;
            case TYPE_URGENT:
                method = "assist";
                break;
        }
    }

    public void request(Delegate param) {
        // With a null delegate nothing is sent.
        if (param != null) {
            mDelegate = param;
            sendRequestAsync();
        }
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    public HashMap<String, String> getParamsMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put(UID, uid);
        params.put(VERSION, version);
        params.put("method", method);
        params.put("scene", scene);
        // mode is always "full". The language is read from Utility on each call, so a language
        // change shows up in the next map built.
        params.put("mode", "full");
        params.put("language", Utility.getCurrentLanguage());
        return params;
    }

    @Override
    public Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    public String getUrl() {
        return URL;
    }

    /**
     * Replaces the build value used by later getParamsMap calls; version is not final, so it can
     * change after construction.
     */
    public void setFwVer(String currentFwVer){
        version = currentFwVer;
    }

    /**
     * Holds the reply fields. files holds one FilesBean per file entry, and each entry keeps its
     * size and crc as strings.
     */
    public static class Bean{

        private int needupdate;
        private String board;
        private String version;
        private String changelog;
        private List<FilesBean> files;

        public int getNeedupdate() {
            return needupdate;
        }

        public void setNeedupdate(int needupdate) {
            this.needupdate = needupdate;
        }

        public String getBoard() {
            return board;
        }

        public void setBoard(String board) {
            this.board = board;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getChangelog() {
            return changelog;
        }

        public void setChangelog(String changelog) {
            this.changelog = changelog;
        }

        public List<FilesBean> getFiles() {
            return files;
        }

        public void setFiles(List<FilesBean> files) {
            this.files = files;
        }

        public static class FilesBean {

            private String type;
            private String url;
            private String name;
            private String crc;
            private String size;
            private String ver;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCrc() {
                return crc;
            }

            public void setCrc(String crc) {
                this.crc = crc;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getVer() {
                return ver;
            }

            public void setVer(String ver) {
                this.ver = ver;
            }
        }
    }
}
