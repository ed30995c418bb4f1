/*
 * Draws one lazy-list row as a ShortcutItem using the auto-launch strings from AppStrings, with a
 * click that runs ToolsTabAutoLaunchAction on the Context.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal class ToolsTabAutoLaunchItem(
    private val strings: AppStrings,
    private val context: Context,
) {
    /**
     * The scope argument is ignored, and each composition creates a new action object.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit =
        ShortcutItem(
            title = strings.scAutoLaunchTitle,
            subtitle = strings.scAutoLaunchSub,
            onClick = ToolsTabAutoLaunchAction(context),
        )
}
