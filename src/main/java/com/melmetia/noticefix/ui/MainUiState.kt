/*
 * Holds one immutable snapshot of everything the main screen shows, covering Shizuku status,
 * device and app checks, logs, the caffeine tile, the busy flag and OTA update details, with every
 * value given a default.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.AppLanguage
import com.melmetia.noticefix.core.DeviceSummary
import com.melmetia.noticefix.core.InstalledAppOption
import com.melmetia.noticefix.core.LogEntry
import com.melmetia.noticefix.core.SystemSettingStatus
import com.melmetia.noticefix.core.TargetAppStatus
import com.melmetia.noticefix.ota.OtaRelease
import com.melmetia.noticefix.shizuku.ShizukuStatus
import com.melmetia.noticefix.tiles.CaffeineState

/**
 * Because every parameter has a default, MainUiState() with no arguments is a complete starting
 * state: lists empty, the busy flag false and the nullable banner and OTA fields null. As a data
 * class it gets copy(), so one field can change while all the others are kept.
 */
data class MainUiState(
    val language: AppLanguage = AppLanguage.SYSTEM,
    val shizukuStatus: ShizukuStatus = ShizukuStatus.NOT_RUNNING,
    val deviceSummary: DeviceSummary = DeviceSummary(),
    val systemChecks: List<SystemSettingStatus> = emptyList(),
    val targetApps: List<TargetAppStatus> = emptyList(),
    val installedUserApps: List<InstalledAppOption> = emptyList(),
    val logs: List<LogEntry> = emptyList(),
    val caffeineState: CaffeineState = CaffeineState(),
    val isBusy: Boolean = false,
    val statusBanner: String? = null,
    val otaRelease: OtaRelease? = null,
    val otaMessage: String? = null,
    val otaDownloadProgress: Float? = null,
)
