/*
 * Bundles all user-facing text the app shows into one immutable value, with an isVi flag carried
 * alongside the strings. Most entries are fixed strings. The few that must embed a runtime value
 * are functions from Int or String to String, so each language can build its own sentence around
 * the argument. These cover pending-fix counts, log counts, button labels, version names, error
 * messages and download progress. The constructor parameters are grouped by screen area: Shizuku
 * status, quick fix, system settings, priority apps, caffeine, shortcuts, logs, the add-app dialog
 * and OTA updates.
 */
package com.melmetia.noticefix.core

/**
 * Several properties are lambdas, and the generated equals and hashCode compare those by instance
 * identity. Two bundles built separately with identical wording are therefore unequal unless they
 * share the same function objects. The generated copy() can replace single entries while keeping
 * the rest.
 */
data class AppStrings(
    val isVi: Boolean,
    val appSubtitle: String,
    val tabOverview: String,
    val tabApps: String,
    val tabTools: String,
    val refresh: String,
    val langAuto: String,
    val langVi: String,
    val langEn: String,
    // Shizuku status
    val shizukuReadyTitle: String,
    val shizukuReadyDesc: String,
    val shizukuPermTitle: String,
    val shizukuPermDesc: String,
    val shizukuConnectingTitle: String,
    val shizukuConnectingDesc: String,
    val shizukuNotRunningTitle: String,
    val shizukuNotRunningDesc: String,
    val shizukuNotInstalledTitle: String,
    val shizukuNotInstalledDesc: String,
    val grantShizuku: String,
    val openShizuku: String,
    val downloadShizuku: String,
    val devOptionsBtn: String,
    // Quick fix
    val quickFixTitle: String,
    val quickFixOptimal: String,
    val quickFixPending: (Int) -> String,
    val quickFixNeedShizuku: String,
    val fixAllBtn: String,
    // System settings
    val systemSettingsHeader: String,
    val optimalBadge: String,
    val applyBtn: (String) -> String,
    val tryDisableAthena: String,
    val restoreBtn: String,
    // Priority apps
    val priorityAppsTitle: String,
    val priorityAppsDesc: String,
    val addAppBtn: String,
    val notInstalled: String,
    val needsFix: String,
    val dozeWhitelist: String,
    val dozeRestricted: String,
    val fixBgDozeBtn: String,
    val appInfoBtn: String,
    // Caffeine
    val caffeineTitle: String,
    val caffeineDesc: String,
    val caffeineOff: String,
    val caffeineForever: String,
    // Shortcuts
    val shortcutsHeader: String,
    val shortcutsDesc: String,
    val scDevOptionsTitle: String,
    val scDevOptionsSub: String,
    val scWirelessDebugTitle: String,
    val scWirelessDebugSub: String,
    val scPrivateDnsTitle: String,
    val scPrivateDnsSub: String,
    val scBuildNumberTitle: String,
    val scBuildNumberSub: String,
    val scAutoLaunchTitle: String,
    val scAutoLaunchSub: String,
    val scBgBatteryTitle: String,
    val scBgBatterySub: String,
    val scSleepStandbyTitle: String,
    val scSleepStandbySub: String,
    val scIgnoreDozeTitle: String,
    val scIgnoreDozeSub: String,
    val scFcmTitle: String,
    val scFcmSub: String,
    // Logs
    val logsHeader: (Int) -> String,
    val clearLogs: String,
    val noLogs: String,
    // Add app dialog
    val addAppDialogTitle: String,
    val searchAppHint: String,
    val closeBtn: String,
    // OTA
    val otaChecking: String,
    val otaUpToDate: String,
    val otaCheckError: (String) -> String,
    val otaDownloadFailed: (String) -> String,
    val otaForceTitle: (String) -> String,
    val otaNormalTitle: (String) -> String,
    val otaDownloading: (Int) -> String,
    val otaUpdateNow: String,
    val otaLater: String
)
