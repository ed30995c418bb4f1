/*
 * Adapts a stored Context into a plain click callback that delegates to
 * HiddenSettingsLauncher.openDeveloperOptions.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import com.melmetia.noticefix.core.HiddenSettingsLauncher

internal class ToolsTabDevOptionsAction(private val context: Context) : () -> Unit {
    override fun invoke(): Unit = HiddenSettingsLauncher.openDeveloperOptions(context)
}
