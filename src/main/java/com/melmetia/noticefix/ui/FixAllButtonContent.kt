/*
 * Returns row-scoped composable content showing the Fix All button text from the given strings.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal fun FixAllButtonContent(
    strings: AppStrings
): @Composable RowScope.() -> Unit = {
    Text(strings.fixAllBtn)
}
