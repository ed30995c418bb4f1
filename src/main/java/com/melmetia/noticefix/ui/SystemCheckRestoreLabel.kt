/*
 * Returns row-scoped composable content showing the restore text, which is the same for every
 * setting.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings

internal fun SystemCheckRestoreLabel(
    strings: AppStrings
): @Composable RowScope.() -> Unit = {
    Text(strings.restoreBtn)
}
