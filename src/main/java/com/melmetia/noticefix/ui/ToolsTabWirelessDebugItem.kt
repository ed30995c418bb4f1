/*
 * Acts as lazy-list item content by drawing a ShortcutItem titled from AppStrings, whose click
 * runs a ToolsTabWirelessDebugAction built around the held Context.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal class ToolsTabWirelessDebugItem(
    private val strings: AppStrings,
    private val context: Context,
) {
    /**
     * The receiver scope goes unused, and every recomposition creates a new action object.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit =
        ShortcutItem(
            title = strings.scWirelessDebugTitle,
            subtitle = strings.scWirelessDebugSub,
            onClick = ToolsTabWirelessDebugAction(context),
        )
}
