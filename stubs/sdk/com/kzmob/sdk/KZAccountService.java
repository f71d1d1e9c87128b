// Stand-in for the KZ account sign-in service behind the KZ SDK login dialog (KZMobGameDialog).
// No network: any password is accepted, and the token is derived from the account name, so one account
// always gets the same token. The uid is the account name.
package com.kzmob.sdk;

import java.security.MessageDigest;

public final class KZAccountService {

    // returns {token, uid}
    public static String[] logon(String account, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("kz:" + account).getBytes("UTF-8"));
            StringBuilder token = new StringBuilder("kz");
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            return new String[]{token.toString(), account};
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
