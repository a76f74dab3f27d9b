/*
 * Decides whether another installed package is accepted by checking two things: that the SHA-256
 * hash of its signing certificate matches one of two fixed hashes, and that its name starts with a
 * fixed prefix. The signature check depends on the platform version: from Android P on it asks
 * PackageManager directly, and before that it hashes the certificate itself. A package that cannot
 * be found, or a digest that cannot be created, counts as not accepted.
 */
package com.britevio.nabco.netsystem.handylibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class PackageVerifier {
    private static final PackageVerifier instance = new PackageVerifier();

    // SHA-256 hashes of the accepted signing certificates
    private static final byte[][] certificateHashes = {
            {-23, -83, -90, 27, 81, -13, 47, 62, 95, 106, -61, -20,
                    113, -53, 34, -30, 45, 97, -126, 98, 119, 62, -113, 106,
                    -111, -14, -69, 87, 126, 27, -80, -19},
            {110, 3, 106, -122, 23, 105, -69, -40, 63, -89, 30, -55,
                    -85, 12, -58, -43, -39, 75, -103, -99, -24, -89, 110, 107,
                    52, 51, 8, 26, -106, 30, -128, -57},
    };

    private PackageVerifier() {

    }

    public static PackageVerifier getInstance() {
        return instance;
    }

    /**
     * A null name is rejected; otherwise this is a plain prefix test, so any package whose name
     * begins with the prefix passes.
     */
    private boolean isHandyTerminalPackage(String packageName) {
        boolean isHandyTerminal = false;
        if (packageName != null) {
            isHandyTerminal = packageName.startsWith("com.britevio.nabco.netsystem.handyterminal");
        }
        return isHandyTerminal;
    }

    private boolean hasValidSignature(Context context, String packageName) {
        boolean result = false;
        try {
            PackageManager manager = context.getPackageManager();
            // From P on, PackageManager compares the hashes itself, and a match on either one is
            // enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                result = manager.hasSigningCertificate(packageName, certificateHashes[0],
                        PackageManager.CERT_INPUT_SHA256)
                        || manager.hasSigningCertificate(packageName, certificateHashes[1],
                        PackageManager.CERT_INPUT_SHA256);
            } else {
                PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // Before P, a package with more than one signer is rejected outright, even if one
                // of its certificates matches.
                if (packageInfo.signatures.length == 1) {
                    Signature signature = packageInfo.signatures[0];
                    byte[] certificate = signature.toByteArray();
                    MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
                    byte[] resultBytes = msgDigest.digest(certificate);
                    result = Arrays.equals(resultBytes, certificateHashes[0])
                            || Arrays.equals(resultBytes, certificateHashes[1]);
                }
            }
        } catch (PackageManager.NameNotFoundException _e) {
            // just ignore
        } catch (NoSuchAlgorithmException _e) {
            // treated as untrusted
        }
        return result;
    }

    public boolean isTrustedPackage(Context context, String packageName) {
        // Both checks must pass, and the signature is checked first, so an unknown package returns
        // false before its name is looked at.
        return hasValidSignature(context, packageName) && isHandyTerminalPackage(packageName);
    }
}
