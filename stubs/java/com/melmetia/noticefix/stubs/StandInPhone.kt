/*
 * Stands in for the phone around the app. boot() reads one device file (stubs/device-sample.txt is
 * one) and seeds from it what the app asks Android itself, in Robolectric's shadows: the installed
 * packages (label, system or user, enabled; the Shizuku app with its launcher screen), the
 * activity.* screens the phone has, whether the app may install packages (installs=allowed), the
 * doze whitelist as battery-optimization exemptions, the model. It copies the file to
 * $NOTICEFIX_DEVICE for the stand-in shell and, when its `shizuku=` line says running, starts the
 * stand-in Shizuku server. Call it before MainActivity starts; shutdown() stops that server so the
 * next boot starts clean.
 */
package com.melmetia.noticefix.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.PowerManager
import com.melmetia.noticefix.shizuku.ShizukuShellManager
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

object StandInPhone {

    private var server: StandInShizukuServer? = null

    fun boot(application: Application, deviceFile: File) {
        shutdown()
        deviceFile.copyTo(DeviceFile.file, overwrite = true)
        val packages = shadowOf(application.packageManager)
        val listed = DeviceFile.entries("package.").toMap()
        val screens = DeviceFile.entries("activity.").map { (name, label) ->
            requireNotNull(ComponentName.unflattenFromString(name)) { "activity.$name=$label: PACKAGE/CLASS" } to label
        }
        // A screen's package that no package line lists is one of the phone's system apps.
        val apps = screens.associate { (screen, _) -> screen.packageName to "${screen.packageName},system,enabled" } + listed
        apps.filterKeys { it != application.packageName }.forEach { (name, value) ->
            val (label, kind, state) = value.split(',').also { require(it.size >= 3) { "package.$name=$value: label,kind,state" } }
            packages.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply {
                    packageName = name
                    nonLocalizedLabel = label
                    enabled = state == "enabled"
                    if (kind == "system") flags = ApplicationInfo.FLAG_SYSTEM
                }
            })
        }
        // The installed Shizuku app has its launcher screen.
        if (ShizukuShellManager.SHIZUKU_PACKAGE in listed) {
            val launcher = ComponentName(ShizukuShellManager.SHIZUKU_PACKAGE, "moe.shizuku.manager.MainActivity")
            packages.addActivityIfNotPresent(launcher)
            packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        screens.forEach { (screen, label) -> packages.addActivityIfNotPresent(screen).nonLocalizedLabel = label }
        packages.setCanRequestPackageInstalls(DeviceFile["installs"] == "allowed")
        val power = shadowOf(application.getSystemService(PowerManager::class.java))
        DeviceFile.entries("deviceidle.").forEach { power.setIgnoringBatteryOptimizations(it.first, true) }
        DeviceFile["prop.ro.product.model"]?.let { ShadowBuild.setModel(it) }
        if ("running" in DeviceFile["shizuku"].orEmpty().split(',')) startShizuku(application)
    }

    /** Starts the stand-in Shizuku server, as a user does in the Shizuku app. */
    fun startShizuku(application: Application) {
        shutdown()
        server = StandInShizukuServer(application.packageName).also { it.start() }
    }

    fun shutdown() {
        server?.stop()
        server = null
    }
}
