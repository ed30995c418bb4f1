/*
 * Supplies one lazy-list row as a ShortcutItem labelled with the build-number title and subtitle
 * from AppStrings, wired so a click runs ToolsTabBuildNumberAction.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal class ToolsTabBuildNumberItem(
    private val strings: AppStrings,
    private val context: Context,
) {
    /**
     * The scope argument is not read, and each composition constructs a new action for the click.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit =
        ShortcutItem(
            title = strings.scBuildNumberTitle,
            subtitle = strings.scBuildNumberSub,
            onClick = ToolsTabBuildNumberAction(context),
        )
}
