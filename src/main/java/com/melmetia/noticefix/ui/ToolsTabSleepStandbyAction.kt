/*
 * Adapts a Context into a plain click callback that forwards to
 * HiddenSettingsLauncher.openSleepStandbyOptimization.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import com.melmetia.noticefix.core.HiddenSettingsLauncher

internal class ToolsTabSleepStandbyAction(private val context: Context) : () -> Unit {
    override fun invoke(): Unit = HiddenSettingsLauncher.openSleepStandbyOptimization(context)
}
