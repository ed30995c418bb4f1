/*
 * Provides lazy-list item content that shows a ShortcutItem labelled from AppStrings, whose click
 * passes the stored Context to ToolsTabDevOptionsAction.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal class ToolsTabDevOptionsItem(
    private val strings: AppStrings,
    private val context: Context,
) {
    /**
     * The scope is unused, and every recomposition builds a fresh action object.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit =
        ShortcutItem(
            title = strings.scDevOptionsTitle,
            subtitle = strings.scDevOptionsSub,
            onClick = ToolsTabDevOptionsAction(context),
        )
}
