/*
 * Wraps a Context as a no-argument click callback that calls
 * HiddenSettingsLauncher.openWirelessDebugging.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import com.melmetia.noticefix.core.HiddenSettingsLauncher

internal class ToolsTabWirelessDebugAction(private val context: Context) : () -> Unit {
    override fun invoke(): Unit = HiddenSettingsLauncher.openWirelessDebugging(context)
}
