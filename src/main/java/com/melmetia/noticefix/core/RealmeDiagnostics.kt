/*
 * Reads device, system-setting and per-app background state through a privileged shell and returns
 * plain status objects for display and for proposing shell commands. Every loader switches to
 * Dispatchers.IO and shares no state, so the loaders may be called in any order. System checks and
 * per-app checks each carry the exact commands to apply or undo a change, but nothing here runs
 * them. Without shell access the results keep only what public Android APIs can tell, and
 * shell-only fields stay empty or null.
 */
package com.melmetia.noticefix.core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import com.melmetia.noticefix.shizuku.ShizukuShellManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state. The default list pairs each package with the label shown when that
 * package is not installed.
 */
object RealmeDiagnostics {

    // Các package liên quan tới Messenger / hệ sinh thái push notification phổ biến.
    val DEFAULT_TARGET_PACKAGES = listOf(
        "com.facebook.orca" to "Messenger",
        "com.google.android.gms" to "Google Play Services (FCM)",
        "com.google.android.gsf" to "Google Services Framework",
        "com.zing.zalo" to "Zalo",
        "org.telegram.messenger" to "Telegram",
        "com.whatsapp" to "WhatsApp",
        "com.google.android.gm" to "Gmail",
        "com.discord" to "Discord"
    )

    /**
     * Without shell access, the display build comes from Build.DISPLAY and the ROM version is an
     * empty string.
     */
    suspend fun loadDeviceSummary(shizuku: ShizukuShellManager, hasShizuku: Boolean): DeviceSummary = withContext(Dispatchers.IO) {
        val model = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        
        if (!hasShizuku) {
            return@withContext DeviceSummary(model, androidVersion, Build.DISPLAY, "")
        }

        // If getprop prints nothing, Build.DISPLAY is used instead. The ROM version has no such
        // fallback, so blank output stays blank.
        val display = shizuku.exec("getprop ro.build.display.id").output.trim().ifBlank { Build.DISPLAY }
        val colorOs = shizuku.exec("getprop ro.build.version.oplusrom").output.trim()
        
        DeviceSummary(model, androidVersion, display, colorOs)
    }

    /**
     * Each output is trimmed and then compared exactly against its target. The list always holds
     * three entries in a fixed order, plus a fourth when the package check below matches.
     */
    suspend fun loadSystemChecks(shizuku: ShizukuShellManager): List<SystemSettingStatus> = withContext(Dispatchers.IO) {
        val deepSleep = shizuku.exec("settings get secure deepsleep_switch_state").output.trim()
        val cachedApps = shizuku.exec("settings get global cached_apps_freezer").output.trim()
        val gmsNet = shizuku.exec("settings get global oplus_comm_trafficmonitor_gms_network_control").output.trim()
        val athenaList = shizuku.exec("pm list packages -e com.oplus.athena").output.trim()
        // The -e filter lists only enabled packages. A substring match also accepts any package
        // whose name merely contains this one.
        val athenaExists = athenaList.contains("com.oplus.athena")

        buildList {
            // Blank output is shown as "null", and only an exact "0" counts as fixed.
            add(
                SystemSettingStatus(
                    id = "sleep_standby",
                    title = "Sleep Standby Optimization",
                    description = "Tắt tối ưu chờ khi ngủ để ColorOS/Realme UI không cắt Wi-Fi/4G và đóng băng app vào ban đêm.",
                    currentValue = deepSleep.ifBlank { "null" },
                    targetValue = "0",
                    isOptimal = deepSleep == "0",
                    fixCommand = "settings put secure deepsleep_switch_state 0",
                    restoreCommand = "settings put secure deepsleep_switch_state 1"
                )
            )
            // Blank output is shown as device_default, which is also the value the revert command
            // writes back.
            add(
                SystemSettingStatus(
                    id = "cached_freezer",
                    title = "Cached Apps Freezer",
                    description = "Tắt đóng băng tiến trình nền (Cached Apps Freezer) giúp Messenger/FCM giữ kết nối ổn định hơn.",
                    currentValue = cachedApps.ifBlank { "device_default" },
                    targetValue = "disabled",
                    isOptimal = cachedApps == "disabled",
                    fixCommand = "settings put global cached_apps_freezer disabled",
                    restoreCommand = "settings put global cached_apps_freezer device_default"
                )
            )
            // Both "0" and the literal text "null" count as fixed. Blank output is shown as "null"
            // but compares as "", so it is not counted as fixed.
            add(
                SystemSettingStatus(
                    id = "gms_net_control",
                    title = "GMS Background Network Control",
                    description = "Gỡ giới hạn lưu lượng nền của Oplus TrafficMonitor áp lên Google Play Services (FCM).",
                    currentValue = gmsNet.ifBlank { "null" },
                    targetValue = "0",
                    isOptimal = gmsNet == "0" || gmsNet == "null",
                    fixCommand = "settings put global oplus_comm_trafficmonitor_gms_network_control 0",
                    restoreCommand = "settings put global oplus_comm_trafficmonitor_gms_network_control 1"
                )
            )
            // isOptimal is always false, so this entry always shows as pending whenever it is
            // present.
            if (athenaExists) {
                add(
                    SystemSettingStatus(
                        id = "athena",
                        title = "Oplus Athena (Background Killer)",
                        description = "Tiến trình hệ thống kill/freeze app chạy nền. Trên Android 13+ thường được bảo vệ (PERSISTENT), có thể thử hạn chế nếu ROM cho phép.",
                        currentValue = "enabled",
                        targetValue = "disabled (tùy chọn)",
                        isOptimal = false,
                        fixCommand = "pm disable-user --user 0 com.oplus.athena",
                        restoreCommand = "pm enable com.oplus.athena"
                    )
                )
            }
        }
    }

    /**
     * Merges the default and custom packages, checks each one, then sorts the results. Shell calls
     * run once per installed package, but only when shell access is available.
     */
    suspend fun loadTargetApps(
        context: Context,
        customPackages: Set<String>,
        shizuku: ShizukuShellManager,
        hasShizuku: Boolean
    ): List<TargetAppStatus> = withContext(Dispatchers.IO) {
        val packageManager = context.packageManager
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        
        // Fetch the deviceidle whitelist once for all packages
        val deviceidleWl = if (hasShizuku) {
            // One dump is shared by all packages. The empty string is never searched, because the
            // early return below comes first.
            shizuku.exec("dumpsys deviceidle whitelist").output
        } else ""

        // Kết hợp default + custom, loại bỏ trùng lặp
        val combined = LinkedHashMap<String, String>()
        // Defaults go in first so their labels win. LinkedHashMap keeps insertion order until the
        // final sort.
        DEFAULT_TARGET_PACKAGES.forEach { (pkg, label) -> combined[pkg] = label }
        // A custom package already in the defaults is skipped, and a new one uses its package name
        // as its fallback label.
        customPackages.forEach { pkg -> if (!combined.containsKey(pkg)) combined[pkg] = pkg }

        val statuses = combined.map { (pkg, fallbackLabel) ->
            val info = try {
                packageManager.getApplicationInfo(pkg, 0)
            } catch (_: PackageManager.NameNotFoundException) {
                // A missing package becomes "not installed" and keeps its fallback label.
                null
            }

            val installed = info != null
            val label = if (info != null) packageManager.getApplicationLabel(info).toString() else fallbackLabel
            val essential = pkg in listOf("com.facebook.orca", "com.google.android.gms", "com.google.android.gsf")
            // The battery-optimization query is skipped for uninstalled packages.
            val batteryWhitelisted = if (installed) powerManager.isIgnoringBatteryOptimizations(pkg) else false
            
            // This early return leaves the shell-derived fields null, meaning unknown rather than
            // false.
            if (!installed || !hasShizuku) {
                return@map TargetAppStatus(
                    packageName = pkg,
                    label = label,
                    isInstalled = installed,
                    isEssential = essential,
                    isIgnoringBatteryOpt = batteryWhitelisted,
                    isInDozeWhitelist = null,
                    standbyBucket = null,
                    isBackgroundAllowed = null
                )
            }

            // isInDozeWhitelist check inside batch string
            val isWl = deviceidleWl.lines().any { it.contains(",$pkg,") || it.endsWith(",$pkg") }
            
            val bucketOut = shizuku.exec("am get-standby-bucket $pkg").output.trim()
            // Output that is not a plain integer becomes a null bucket.
            val standbyBucket = bucketOut.toIntOrNull()

            val appOpsOut = shizuku.exec("cmd appops get $pkg RUN_IN_BACKGROUND RUN_ANY_IN_BACKGROUND").output
            // Background running counts as allowed unless either op reports ignore or deny. For
            // example, "RUN_IN_BACKGROUND: allow" plus "RUN_ANY_IN_BACKGROUND: ignore" gives
            // false, while empty output gives true.
            val isBgAllowed = !appOpsOut.contains(": ignore") && !appOpsOut.contains(": deny")

            TargetAppStatus(
                packageName = pkg,
                label = label,
                isInstalled = installed,
                isEssential = essential,
                isIgnoringBatteryOpt = batteryWhitelisted,
                isInDozeWhitelist = isWl,
                standbyBucket = standbyBucket,
                isBackgroundAllowed = isBgAllowed
            )
        }

        // Installed apps come first, then essential ones, then apps in case-insensitive label
        // order. So an uninstalled essential app ranks below an installed non-essential one.
        statuses.sortedWith(compareByDescending<TargetAppStatus> { it.isInstalled }.thenByDescending { it.isEssential }.thenBy { it.label.lowercase() })
    }

    /**
     * Keeps only apps whose FLAG_SYSTEM bit is clear and sorts them by lowercase label.
     */
    suspend fun loadUserInstalledApps(context: Context): List<InstalledAppOption> = withContext(Dispatchers.IO) {
        val packageManager = context.packageManager
        @Suppress("DEPRECATION")
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0 }
            .map { app ->
                InstalledAppOption(
                    packageName = app.packageName,
                    label = packageManager.getApplicationLabel(app).toString()
                )
            }
            .sortedBy { it.label.lowercase() }
    }

    /**
     * Only builds the command strings, and the caller must execute them through the shell. The
     * device-idle whitelist entry comes first, then the appops grants, and the standby bucket is
     * set last.
     */
    suspend fun fixAppCommands(packageName: String): List<String> {
        return listOf(
            "dumpsys deviceidle whitelist +$packageName",
            "cmd appops set $packageName RUN_IN_BACKGROUND allow",
            "cmd appops set $packageName RUN_ANY_IN_BACKGROUND allow",
            "cmd appops set $packageName WAKE_LOCK allow",
            "cmd appops set $packageName START_FOREGROUND allow",
            "am set-standby-bucket $packageName active"
        )
    }
}
