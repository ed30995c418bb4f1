/*
 * Adapts a Context into a no-argument click callback that calls
 * HiddenSettingsLauncher.openAutoLaunch.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import com.melmetia.noticefix.core.HiddenSettingsLauncher

internal class ToolsTabAutoLaunchAction(private val context: Context) : () -> Unit {
    override fun invoke(): Unit = HiddenSettingsLauncher.openAutoLaunch(context)
}
