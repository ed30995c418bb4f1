/*
 * Renders one lazy-list row as a ShortcutItem using the sleep-standby strings from AppStrings,
 * with a click that runs ToolsTabSleepStandbyAction on the Context.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal class ToolsTabSleepStandbyItem(
    private val strings: AppStrings,
    private val context: Context,
) {
    /**
     * The scope parameter is ignored, and every composition constructs a new action for the click.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit =
        ShortcutItem(
            title = strings.scSleepStandbyTitle,
            subtitle = strings.scSleepStandbySub,
            onClick = ToolsTabSleepStandbyAction(context),
        )
}
