/*
 * Composable lazy-list content that shows a ShortcutItem labelled from AppStrings, whose click
 * sends the held Context to ToolsTabBgBatteryAction.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal class ToolsTabBgBatteryItem(
    private val strings: AppStrings,
    private val context: Context,
) {
    /**
     * The receiver scope is not used, and the action is re-created on every recomposition.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit =
        ShortcutItem(
            title = strings.scBgBatteryTitle,
            subtitle = strings.scBgBatterySub,
            onClick = ToolsTabBgBatteryAction(context),
        )
}
