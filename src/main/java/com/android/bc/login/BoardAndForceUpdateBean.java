package com.android.bc.login;

/**
 * Reply of the board (bulletin and force update) request of the welcome page.
 */
public class BoardAndForceUpdateBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int id;
        // 1 = the app update is compulsory
        private int update;
        // 0 = don't show the bulletin, 1 = show it once, 2 = show it every time
        private int display;
        // the bulletin as an HTML string
        private String content;

        public int getId() {
            return id;
        }

        public int getUpdate() {
            return update;
        }

        public int getDisplay() {
            return display;
        }

        public String getContent() {
            return content;
        }
    }
}
