/*
 * Acts as a composable row for a lazy list: a ShortcutItem labelled from AppStrings, whose click
 * passes the stored Context to ToolsTabPrivateDnsAction.
 */
package com.melmetia.noticefix.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal class ToolsTabPrivateDnsItem(
    private val strings: AppStrings,
    private val context: Context,
) {
    /**
     * The scope parameter is ignored, and the action is rebuilt on every composition.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit =
        ShortcutItem(
            title = strings.scPrivateDnsTitle,
            subtitle = strings.scPrivateDnsSub,
            onClick = ToolsTabPrivateDnsAction(context),
        )
}
