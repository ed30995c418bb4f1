/*
 * Draws the row for items[index] inside a Surface with 10dp rounded corners and surfaceVariant at
 * half alpha, leaving the inner layout to a ToolsTabEntryContent built for that entry.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.melmetia.noticefix.core.LogEntry

class ToolsTabItemContent(
    private val items: List<LogEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The receiver scope is unused, and an index outside items throws before anything is
        // drawn.
        val entry = items[index]
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            content = ToolsTabEntryContent(entry),
        )
    }
}
