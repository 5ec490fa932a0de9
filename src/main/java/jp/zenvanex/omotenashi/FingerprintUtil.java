/*
 * Collects the device facts sent with a session: a SHA-256 hash of the build fingerprint and the
 * screen size, the screen size itself, and the first non-loopback IPv4 address. initialize must
 * run after setUp, because the screen size is read through Component's context. Until initialize
 * succeeds, getDeviceInfoHash returns an empty string. The hash is computed once and kept in a
 * static field that outlives tearDown.
 */
package jp.zenvanex.omotenashi;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;

/**
 * 端末の指紋（端末情報のハッシュ、画面サイズ、IP アドレス）です。
 */
final class FingerprintUtil {
    /**
     * Empty means "not computed yet or failed", so every caller of the getter has to accept "".
     */
    @NonNull
    private static volatile String sDeviceInfoHash = "";

    private FingerprintUtil() {}

    /**
     * Works out the device hash once: the SHA-256 of the build fingerprint and the screen size.
     */
    static synchronized void initialize() {
        // A failed attempt leaves the cache empty, so the next call tries again. synchronized
        // keeps two threads from computing the hash at once.
        if (!sDeviceInfoHash.isEmpty()) {
            return;
        }
        try {
            // The input has the form "<fingerprint>/1080x1920". Hashing the UTF-8 bytes gives the
            // same digest for the same text on every device.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((Build.FINGERPRINT + "/" + getScreenSizeDescription()).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64
                // characters. A negative byte prints as its unsigned value, so -1 gives ff.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            sDeviceInfoHash = hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // On failure the hash stays empty, and the error is logged whatever the debug flag is.
            OmoteLog.printStackTrace(e);
        }
    }

    @NonNull
    static String getDeviceInfoHash() {
        return sDeviceInfoHash;
    }

    /**
     * The display's size in pixels, such as "1080x1920".
     */
    @NonNull
    static String getScreenSizeDescription() {
        DisplayMetrics metrics = Component.getInstance().getContext().getResources().getDisplayMetrics();
        // These are raw pixel counts with the width first, as the current resources report them;
        // for example, 1080 by 1920 gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The device's first non-loopback IPv4 address, or "" when it has none.
     */
    @NonNull
    static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Interfaces and addresses are checked in the order the system lists them, and
                    // the first IPv4 address that is not loopback wins. IPv6 addresses are
                    // skipped, so a device that has only IPv6 gets "".
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            OmoteLog.printStackTrace(e);
        }
        return "";
    }
}
