/*
 * Wraps a Context as a no-argument click callback that calls
 * HiddenSettingsLauncher.openPrivateDns.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import com.melmetia.noticefix.core.HiddenSettingsLauncher

internal class ToolsTabPrivateDnsAction(private val context: Context) : () -> Unit {
    override fun invoke(): Unit = HiddenSettingsLauncher.openPrivateDns(context)
}
