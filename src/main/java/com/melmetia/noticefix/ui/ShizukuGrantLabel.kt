/*
 * Builds row-scoped composable content for a button that shows only the Shizuku grant text from
 * the given strings.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal fun ShizukuGrantLabel(
    strings: AppStrings
): @Composable RowScope.() -> Unit = {
    Text(strings.grantShizuku)
}
