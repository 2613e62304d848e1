// Stand-in for the sign-in service SDK (com.calterio.uniloginsdk): holds the signed-in account
// and its OAuth tokens in memory; UniLogin signs in and out.
package com.calterio.uniloginsdk;

public class LoginCommon {

    /**
     * The signed-in user as the SDK describes it.
     */
    public static class Account {
        private final String mUname;
        private final String mHeader;
        private final int mLevel;

        Account(String uname, String header, int level) {
            mUname = uname;
            mHeader = header;
            mLevel = level;
        }

        public String getHeader() {
            return mHeader;
        }

        public String getUname() {
            return mUname;
        }

        public int getLevel() {
            return mLevel;
        }
    }

    static String sUid = "";
    static String sOauthToken;
    static String sTokenSecret;
    static Account sAccount;
    private static final String GUEST_TOKEN = "guest_token_0000000000000000";
    private static final String GUEST_TOKEN_SECRET = "guest_secret_000000000000000";

    public static String getUid() {
        return sUid;
    }

    public static String getOauthToken() {
        return sOauthToken;
    }

    public static String getTokenSecret() {
        return sTokenSecret;
    }

    public static String getGuestToken() {
        return GUEST_TOKEN;
    }

    public static String getGuestTokenSecret() {
        return GUEST_TOKEN_SECRET;
    }

    /**
     * null while nobody is signed in.
     */
    public static Account getAccount() {
        return sAccount;
    }

    public static boolean isLogin() {
        return sAccount != null;
    }
}
