/*
 * Lists the user-installed apps with a search field that filters by label or package, ignoring
 * case; tapping an app reports its package through onPick, and Close dismisses the dialog.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.core.InstalledAppOption

/**
 * Picking a row only reports the package name; closing the dialog afterwards is left to onPick.
 */
@Composable
internal fun AddAppDialog(
    apps: List<InstalledAppOption>,
    strings: AppStrings,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the query through configuration changes. An empty query matches every
    // app, because contains("") is true.
    var query by rememberSaveable { mutableStateOf("") }
    // Recomputed on each recomposition. For example, the query "mess" matches the label
    // "Messenger" whatever its case, and it also matches any package name containing it.
    val filtered = apps.filter {
        it.label.contains(query, ignoreCase = true) || it.packageName.contains(query, ignoreCase = true)
    }

    // A tap outside, the back action and Close all go through onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.addAppDialogTitle) },
        text = {
            Column {
                // Each keystroke replaces query, which reruns the filter above.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(strings.searchAppHint) },
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                // The height cap keeps a long list scrolling inside the dialog instead of pushing
                // the Close button off screen.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // Keying by packageName keeps rows stable as the filter changes. Lazy list
                    // keys must be unique, so two entries with the same package would fail.
                    items(filtered, key = { it.packageName }) { app ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onPick(app.packageName) }
                                .padding(vertical = 8.dp),
                        ) {
                            Text(app.label, style = MaterialTheme.typography.bodyLarge)
                            // The package name sits under the label, because the search also
                            // matches it.
                            Text(
                                text = app.packageName,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // Close is the only button and it only dismisses, so leaving the dialog never adds
                // an app.
                Text(strings.closeBtn)
            }
        },
    )
}
