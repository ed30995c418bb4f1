/*
 * Turns a stored Context into a no-argument click handler that delegates to
 * HiddenSettingsLauncher.openBackgroundBattery.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import com.melmetia.noticefix.core.HiddenSettingsLauncher

internal class ToolsTabBgBatteryAction(private val context: Context) : () -> Unit {
    override fun invoke(): Unit = HiddenSettingsLauncher.openBackgroundBattery(context)
}
