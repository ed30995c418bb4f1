/*
 * Wraps a display string in composable content that renders it unchanged.
 */
package com.melmetia.noticefix.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun ToolsTabTextLabel(
    display: String
): @Composable () -> Unit = {
    Text(display)
}
