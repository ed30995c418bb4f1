/*
 * A dismissible message strip under the header, used for the status banner and the OTA message;
 * the close icon calls onDismiss.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Stateless: it shows text and calls onDismiss, but it does not hide itself. The caller has to
 * drop the message for the banner to go away. closeLabel is used only as the close icon's content
 * description, which screen readers announce.
 */
@Composable
internal fun MessageBanner(
    text: String,
    closeLabel: String,
    onDismiss: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        // Padding is set only at the start, because the IconButton's own touch area already leaves
        // space at the end.
        Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets long messages wrap inside the remaining width, which keeps the close
            // icon visible at the end.
            Text(
                text = text,
                modifier = Modifier.weight(1f).padding(vertical = 8.dp),
                style = MaterialTheme.typography.bodySmall,
            )
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, contentDescription = closeLabel)
            }
        }
    }
}
