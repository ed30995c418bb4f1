/*
 * Returns row-scoped composable content that renders the developer-options button text taken from
 * the given strings.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal fun ShizukuDevOptionsLabel(
    strings: AppStrings
): @Composable RowScope.() -> Unit = {
    Text(strings.devOptionsBtn)
}
