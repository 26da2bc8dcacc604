/*
 * Reads the signing certificates of an installed package and turns one into a lowercase hex
 * digest. getSignature gets them through getSignatures and hashes only the first one, and only
 * when type is exactly "SHA1". Any other type, an empty array or a package that is not found
 * yields null.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {

    public static String getSignature(Context context, String pkgName, String type) {
        Signature[] sigs = getSignatures(context, pkgName);
        String signature = null;
        if (sigs == null) {
            return signature;
        }
        // The loop breaks after the first signature, so with several signers only the first one is
        // hashed.
        for (Signature sig : sigs) {
            if ("SHA1".equals(type)) {
                signature = digest(sig, "SHA1");
                break;
            }
        }
        return signature;
    }

    public static Signature[] getSignatures(Context context, String pkgName) {
        Signature[] sigs = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            sigs = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sigs;
    }

    public static String digest(Signature sig, String algorithm) {
        byte[] signByte = sig.toByteArray();
        // This value is returned unchanged when the algorithm is unavailable.
        String signDigest = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            if (md != null) {
                byte[] digest = md.digest(signByte);
                StringBuilder builder = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps exactly
                    // two with any leading zero. For example, byte 0x0A gives "10a" and then "0a".
                    builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }
                signDigest = builder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signDigest;
    }

}
