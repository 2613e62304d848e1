// Stand-in for the sign-in service SDK (com.calterio.uniloginsdk): signs in any non-empty name and
// password locally, making up a uid and OAuth tokens, and signs out.
package com.calterio.uniloginsdk;

import java.util.UUID;

public class UniLogin {

    /**
     * Signs in uname; false (and no change) when the name or password is empty.
     */
    public static boolean login(String uname, String password) {
        if (uname == null || uname.trim().length() == 0 || password == null || password.length() == 0) {
            return false;
        }
        LoginCommon.sUid = String.valueOf(100000 + (uname.trim().hashCode() & 0x7fffff));
        LoginCommon.sOauthToken = UUID.randomUUID().toString().replace("-", "");
        LoginCommon.sTokenSecret = UUID.randomUUID().toString().replace("-", "");
        LoginCommon.sAccount = new LoginCommon.Account(uname.trim(), "", 1);
        return true;
    }

    public static void Logout() {
        LoginCommon.sUid = "";
        LoginCommon.sOauthToken = null;
        LoginCommon.sTokenSecret = null;
        LoginCommon.sAccount = null;
    }

    public static boolean isLogin() {
        return LoginCommon.isLogin();
    }
}
