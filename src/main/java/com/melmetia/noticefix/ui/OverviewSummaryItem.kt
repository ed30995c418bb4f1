/*
 * Counts the items that still need fixing from the UI state and hands that count, along with the
 * strings and the callback, to the content of a CleanCard.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.melmetia.noticefix.core.AppStrings

internal class OverviewSummaryItem(
    private val state: MainUiState,
    private val strings: AppStrings,
    private val onFixAll: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Installed target apps and system checks (except "athena") that are not yet optimal
        val needFixCount = state.targetApps.count { it.isInstalled && !it.isOptimal } +
            state.systemChecks.count { it.id != "athena" && !it.isOptimal }
        // Nothing is remembered here, so the count is recomputed every time this item recomposes.
        CleanCard(content = { OverviewCleanCardContent(strings, state, needFixCount, onFixAll)() })
    }
}
