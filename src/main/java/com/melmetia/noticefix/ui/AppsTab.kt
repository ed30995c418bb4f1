/*
 * The Apps tab: the priority-apps heading with Add App, one card for each target app, and the
 * add-app dialog, whose app list is loaded each time it opens.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings

/**
 * Reads everything it shows from state and sends every action to vm; the only local state is
 * whether the dialog is open.
 */
@Composable
internal fun AppsTab(
    state: MainUiState,
    strings: AppStrings,
    vm: NoticeFixViewModel,
) {
    // rememberSaveable keeps the dialog open across configuration changes.
    var showAddDialog by rememberSaveable { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the texts all the width left over, so the button keeps its
                // natural size.
                Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                    Text(strings.priorityAppsTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(
                        text = strings.priorityAppsDesc,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The dialog opens at once and shows whatever state.installedUserApps already
                // holds until the load updates state.
                FilledTonalButton(
                    onClick = {
                        showAddDialog = true
                        vm.loadInstalledAppsForPicker()
                    },
                ) {
                    Text(strings.addAppBtn)
                }
            }
        }
        // There is no key, so cards are matched by position; isBusy is passed to every card alike.
        items(state.targetApps) { app ->
            TargetAppCard(app, strings, state.isBusy, onFix = { vm.fixSingleApp(app.packageName) })
        }
    }

    // Picking adds the package and closes the dialog, while dismissing only closes it.
    if (showAddDialog) {
        AddAppDialog(
            apps = state.installedUserApps,
            strings = strings,
            onPick = { packageName ->
                vm.addCustomPackage(packageName)
                showAddDialog = false
            },
            onDismiss = { showAddDialog = false },
        )
    }
}
