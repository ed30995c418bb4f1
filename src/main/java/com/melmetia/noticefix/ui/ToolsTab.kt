/*
 * The Tools tab as one lazy list: the Caffeine card, the shortcuts (the seven ToolsTab items, then
 * the battery-optimization list and FCM diagnostics), and the command log with Clear, newest
 * first.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.core.HiddenSettingsLauncher

/**
 * Builds the whole tab from one MainUiState snapshot and keeps no state of its own. The Caffeine
 * choice goes to vm::setCaffeineMode and Clear goes to vm::clearLogs. Each row is a separate
 * LazyColumn item, so rows off screen are not composed.
 */
@Composable
internal fun ToolsTab(
    state: MainUiState,
    strings: AppStrings,
    vm: NoticeFixViewModel,
) {
    // The shortcut click lambdas are not composable and cannot read LocalContext, so the Context
    // is read once here during composition and captured by every shortcut.
    val context = LocalContext.current
    // The list is read once, so the header count, the empty check and the item count below all
    // describe the same list.
    val logs = state.logs
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The card only reads state.caffeineState; a new mode goes back through the view model,
        // and the card shows it once the state changes.
        item { CaffeineCard(state.caffeineState, strings, vm::setCaffeineMode) }
        item {
            Column {
                Text(strings.shortcutsHeader, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    text = strings.shortcutsDesc,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Each ToolsTab…Item is built from the strings and the Context, then called with this
        // item's LazyItemScope; the seven follow in a fixed order, ahead of the two inline
        // shortcuts.
        item { ToolsTabDevOptionsItem(strings, context).invoke(this) }
        item { ToolsTabWirelessDebugItem(strings, context).invoke(this) }
        item { ToolsTabPrivateDnsItem(strings, context).invoke(this) }
        item { ToolsTabBuildNumberItem(strings, context).invoke(this) }
        item { ToolsTabAutoLaunchItem(strings, context).invoke(this) }
        item { ToolsTabBgBatteryItem(strings, context).invoke(this) }
        item { ToolsTabSleepStandbyItem(strings, context).invoke(this) }
        item {
            ShortcutItem(strings.scIgnoreDozeTitle, strings.scIgnoreDozeSub) {
                // Unlike the seven rows above, these two shortcuts are built inline from
                // ShortcutItem with a lambda that calls HiddenSettingsLauncher.
                HiddenSettingsLauncher.openBatteryOptimization(context)
            }
        }
        item {
            ShortcutItem(strings.scFcmTitle, strings.scFcmSub) {
                // StringsAndSettingsTest checks that this call copies a code to the clipboard and
                // starts an ACTION_DIAL intent.
                HiddenSettingsLauncher.openFcmDiagnostics(context)
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The header text carries the entry count. For example, two entries give "Shizuku
                // Command Log (2)" in English, which ShizukuJobsTest looks for.
                Text(
                    text = strings.logsHeader(logs.size),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // Clear is always shown, even when the list is already empty.
                TextButton(onClick = vm::clearLogs) {
                    Text(strings.clearLogs)
                }
            }
        }
        // With no entries, a single placeholder text row takes the log's place.
        if (logs.isEmpty()) {
            item {
                Text(
                    text = strings.noLogs,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            // Time and command alone can repeat within a second, so the entry's identity joins the
            // key.
            items(
                count = logs.size,
                key = ToolsTabItemKey({ it.timestamp + it.command + System.identityHashCode(it) }, logs),
                contentType = ToolsTabItemType(ToolsTabNullContentType, logs),
            ) { index ->
                ToolsTabItemContent(logs).invoke(this, index)
            }
        }
    }
}
