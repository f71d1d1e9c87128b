/*
 * Signs a UTF-8 string with SHA1withRSA using a Base64-encoded PKCS#8 RSA private key and returns
 * the signature as single-line Base64, or null on any failure.
 */
package com.vellavik.dwzb.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

// 支付宝订单签名：SHA1withRSA，PKCS8 私钥，Base64 编码
public class RsaSigner {

    public static String sign(String content, String privateKey) {
        try {
            // The key string must be Base64 of the DER-encoded PKCS#8 structure; decoding or
            // key-parsing errors fall through to the null return.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line with no embedded newlines.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
