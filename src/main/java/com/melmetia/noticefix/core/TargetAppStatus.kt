/*
 * Collects an app's power-management state and derives from it whether the app is optimal;
 * isEssential plays no part in that check.
 */
package com.melmetia.noticefix.core

import android.app.usage.UsageStatsManager

/**
 * A null standby bucket or background state still passes the check, but a null doze flag requires
 * isIgnoringBatteryOpt to be true.
 */
data class TargetAppStatus(
    val packageName: String,
    val label: String,
    val isInstalled: Boolean,
    val isEssential: Boolean,
    val isIgnoringBatteryOpt: Boolean,
    val isInDozeWhitelist: Boolean?,
    val standbyBucket: Int?,
    val isBackgroundAllowed: Boolean?
) {
    // Optimal: installed, exempt from doze, standby bucket ACTIVE or better and background not denied
    val isOptimal: Boolean
        get() = isInstalled && (isInDozeWhitelist == true || isIgnoringBatteryOpt) && 
                (standbyBucket == null || standbyBucket <= UsageStatsManager.STANDBY_BUCKET_ACTIVE) && (isBackgroundAllowed != false)
}
