/*
 * Holds one account record parsed from JSON by Gson. There are no setters or constructors, so Gson
 * fills the private fields by reflection, and callers read them only through the getters. The
 * nested static classes mirror nested JSON objects: Email, a list of Role that each carry a
 * Client, Avatar, and Metadata. A field whose key is missing from the JSON keeps its Java default,
 * so the object and list getters can return null and the number and boolean getters return 0 or
 * false.
 */
package com.android.bc.account.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class AccountBean {
    // {"id":"x", "account":"x",
    // "email":{"address":"x", "status":"verified"},
    // "roles":[{"id":"x", "key":"x", "title":"x", "client":{"id":"x", "key":"x", "title":"x"}}],
    // "nickName":"x", "firstName":"x", "lastName":"x",
    // "avatar":{"url":"http://...", "source":"myGravatar"},
    // "gender":"x", "locale":"x", "metadata":{"cloud.enabled":"boolean"}}

    private long id;
    private String account;
    /**
     * The sample JSON above has no such key, so this is set only when the response carries
     * hasPassword; otherwise it stays false.
     */
    private boolean hasPassword;
    private Email email;
    private List<Role> roles;
    private String nickName;
    private String firstName;
    private String lastName;
    private String locale;
    private Avatar avatar;
    private String gender;
    private Metadata metadata;

    public static class Email {
        /**
         * status keeps the raw server string, so compare it with these constants using equals; a
         * value outside these three is stored unchanged.
         */
        public static final String STATUS_NONE = "none";
        public static final String STATUS_VERIFIED = "verified";
        public static final String STATUS_UNVERIFIED = "unverified";

        private String address;
        private String status;

        public String getAddress() {
            return address;
        }

        public String getStatus() {
            return status;
        }
    }

    public static class Role {
        private long id;
        private String key;
        private String title;
        private Client client;

        public long getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public Client getClient() {
            return client;
        }
    }

    public static class Client {
        private long id;
        private String key;
        private String title;

        public long getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Avatar {
        String url;
        String source;

        public String getUrl() {
            return url;
        }

        public String getSource() {
            return source;
        }
    }

    public static class Metadata {
        /**
         * The JSON key contains a dot, which no Java field name can hold, so the annotation maps
         * that key onto this field.
         */
        @SerializedName("cloud.enabled")
        public boolean enabled;
    }

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public Email getEmail() {
        return email;
    }

    /**
     * Returns the parsed list itself, not a copy, and null when the JSON had no roles key.
     */
    public List<Role> getRoles() {
        return roles;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocale() {
        return locale;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
