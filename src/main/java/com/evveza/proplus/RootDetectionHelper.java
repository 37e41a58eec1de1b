/*
 * Decides whether the device looks rooted using three checks in order: a build tagged "test-keys",
 * an su file at any listed path, and then an installed package from the list. The first check that
 * matches logs which one fired and returns true, and the later checks are skipped. Only the
 * package check needs a Context, so a null Context runs just the first two checks.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Device integrity check run before every gated API call: a build signed with test keys, an su
 * binary on the usual paths, or an installed root manager app counts as rooted.
 */
public final class RootDetectionHelper {

    private static final String TAG = "RootDetection";

    /**
     * Tested only with File.exists; one entry is an APK path, not a binary.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/su/bin/su",
            "/vendor/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/bin/failsafe/su", "/system/sd/xbin/su", "/system/app/Superuser.apk"
    };

    private static final String[] ROOT_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.kingroot.kinguser", "com.kingo.root"
    };

    private RootDetectionHelper() {
    }

    public static boolean isDeviceRooted(Context context) {
        if (hasTestKeys()) {
            Log.w(TAG, "Build signed with test-keys");
            return true;
        }
        if (hasSuBinary()) {
            Log.w(TAG, "su binary found");
            return true;
        }
        // The package check is skipped with a null context, so the result then rests on the first
        // two checks alone.
        if (context != null && hasRootPackage(context)) {
            Log.w(TAG, "Root manager app installed");
            return true;
        }
        return false;
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasRootPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        for (String pkg : ROOT_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is absent, so
                // getting past this call means the package is installed.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // Not installed.
            }
        }
        return false;
    }
}
