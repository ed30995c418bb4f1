/*
 * Opens the settings screens behind the Tools tab's shortcuts. Each shortcut lists the ColorOS /
 * Realme UI screens that may hold it, starts the first that resolves on this phone, and otherwise
 * the nearest standard Android Settings screen. Every start is a new task and nothing here throws.
 */
package com.melmetia.noticefix.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object HiddenSettingsLauncher {

    const val FCM_DIAGNOSTICS_CODE = "*#*#426#*#*"

    fun openDeveloperOptions(context: Context) =
        open(context, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)

    fun openWirelessDebugging(context: Context) = open(
        context, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
        screen("com.android.settings", "com.android.settings.Settings\$WirelessDebuggingActivity"),
    )

    fun openPrivateDns(context: Context) = open(
        context, Settings.ACTION_WIRELESS_SETTINGS,
        Intent("android.settings.PRIVATE_DNS_SETTINGS"),
    )

    fun openBuildNumber(context: Context) = open(
        context, Settings.ACTION_DEVICE_INFO_SETTINGS,
        Intent("com.oplus.settings.action.ABOUT_PHONE"),
    )

    fun openAutoLaunch(context: Context) = open(
        context, Settings.ACTION_APPLICATION_SETTINGS,
        screen("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
        screen("com.oplus.safecenter", "com.oplus.safecenter.startupapp.StartupAppListActivity"),
    )

    fun openBackgroundBattery(context: Context) = open(
        context, Intent.ACTION_POWER_USAGE_SUMMARY,
        screen("com.oplus.battery", "com.oplus.powermanager.fuelgaue.PowerUsageModelActivity"),
        screen("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"),
    )

    fun openSleepStandbyOptimization(context: Context) = open(
        context, Settings.ACTION_BATTERY_SAVER_SETTINGS,
        screen("com.oplus.battery", "com.oplus.powermanager.fuelgaue.PowerSaveSettingsActivity"),
        screen("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerSaveSettingsActivity"),
    )

    fun openBatteryOptimization(context: Context) =
        open(context, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)

    /** Copies the FCM diagnostics code and opens the dialer with it typed in. */
    fun openFcmDiagnostics(context: Context) {
        runCatching {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("FCM", FCM_DIAGNOSTICS_CODE))
        }
        open(context, Intent.ACTION_DIAL, data = Uri.parse("tel:" + Uri.encode(FCM_DIAGNOSTICS_CODE)))
    }

    private fun screen(pkg: String, cls: String) = Intent().setComponent(ComponentName(pkg, cls))

    /** Starts the first ColorOS screen that resolves, else standardAction, else Settings itself. */
    private fun open(context: Context, standardAction: String, vararg colorOs: Intent, data: Uri? = null) {
        val pm = context.packageManager
        val chosen = colorOs.firstOrNull { pm.resolveActivity(it, 0) != null }
            ?: Intent(standardAction).setData(data)
        listOf(chosen, Intent(Settings.ACTION_SETTINGS)).firstOrNull { intent ->
            runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess
        }
    }
}
