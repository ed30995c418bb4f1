/*
 * The Overview tab as one lazy list: the Shizuku card, the device summary, the quick-fix card, the
 * system settings header and one card for each system check, keyed by the check's id.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings

/**
 * Everything sits in one LazyColumn, so only the cards on screen are composed. The four fixed
 * items come first and the checks follow. Actions are forwarded rather than handled here: Grant
 * calls requestPermission on NoticeFixViewModel's shizukuManager, and the fixAllRecommended and
 * runSystemCommand references go to the helper builders.
 */
@Composable
internal fun OverviewTab(
    state: MainUiState,
    strings: AppStrings,
    vm: NoticeFixViewModel,
) {
    // The list is read once, so count, key, content type and content all index the same snapshot.
    val checks = state.systemChecks
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The lambda reads shizukuManager only when Grant is tapped, not while composing.
            ShizukuCard(state.shizukuStatus, strings, onGrant = { vm.shizukuManager.requestPermission() })
        }
        item {
            val summary = state.deviceSummary
            CleanCard {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(summary.model, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text("Android ${summary.androidVersion}", style = MaterialTheme.typography.bodySmall)
                    // The ColorOS version needs Shizuku; until then the line is left out.
                    if (summary.colorOs.isNotBlank()) {
                        Text("ColorOS ${summary.colorOs}", style = MaterialTheme.typography.bodySmall)
                    }
                    Text(
                        text = summary.display,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // OverviewSummaryItem and SystemSettingsHeaderItem return composable content, and run {
        // invoke() } calls it right here inside the item.
        item { OverviewSummaryItem(state, strings, vm::fixAllRecommended).run { invoke() } }
        item { SystemSettingsHeaderItem(strings).run { invoke() } }
        // Stable keys let Compose keep each card's state and scroll position when the checks
        // refresh or reorder. LazyColumn throws if two checks produce the same key.
        items(
            count = checks.size,
            key = ItemsKeyLookup(SystemCheckIdKey, checks),
            contentType = ItemsContentTypeLookup(ItemsNullContentType, checks),
        ) { index ->
            SystemCheckItemContent(checks, strings, state, vm::runSystemCommand).run { invoke(index) }
        }
    }
}
