/*
 * Wraps a Context as a no-argument click callback that forwards to
 * HiddenSettingsLauncher.openBuildNumber.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import com.melmetia.noticefix.core.HiddenSettingsLauncher

internal class ToolsTabBuildNumberAction(private val context: Context) : () -> Unit {
    override fun invoke(): Unit = HiddenSettingsLauncher.openBuildNumber(context)
}
