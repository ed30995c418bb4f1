/*
 * Returns the inner layout of one command-log row: the time, the command in monospace and the
 * result, which takes the error color when the entry failed.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.melmetia.noticefix.core.LogEntry

internal fun ToolsTabEntryContent(
    entry: LogEntry
): @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
        Text(
            text = entry.timestamp,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(entry.command, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
        Text(
            text = entry.result,
            style = MaterialTheme.typography.bodySmall,
            color = if (entry.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        )
    }
}
