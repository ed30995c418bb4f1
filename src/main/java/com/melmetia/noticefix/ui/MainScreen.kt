/*
 * Draws the whole main screen from the view model's uiState in the language the state names: the
 * header, the status banner and OTA message, the Overview / Apps / Tools tabs and, while a
 * release is pending, the OTA dialog.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.melmetia.noticefix.core.resolveStrings

/**
 * collectAsState turns uiState into Compose state, so each new state recomposes the screen, and
 * strings are resolved again from state.language on every pass. The only state held here is the
 * selected tab index. It is kept with rememberSaveable, so it survives configuration changes.
 * Actions are passed down as NoticeFixViewModel method references, not as copies of any state.
 */
@Composable
internal fun MainScreen(vm: NoticeFixViewModel) {
    val state by vm.uiState.collectAsState()
    val strings = resolveStrings(state.language)
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize()) {
            MainHeader(strings, state.language, vm)
            // Both banners can show at once, status above OTA. Closing one only calls its clear
            // method, and the banner goes away when the new uiState no longer holds its text.
            state.statusBanner?.let { MessageBanner(it, strings.closeBtn, vm::clearBanner) }
            state.otaMessage?.let { MessageBanner(it, strings.closeBtn, vm::clearOtaMessage) }
            TabRow(selectedTabIndex = selectedTab) {
                listOf(strings.tabOverview, strings.tabApps, strings.tabTools).forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = { Text(title) },
                    )
                }
            }
            // weight(1f) gives the tab content all the height left below the header, the banners
            // and the tab row.
            Box(modifier = Modifier.weight(1f)) {
                // Index 0 is Overview, 1 is Apps and anything else is Tools. This mapping must
                // match the order of the titles list above.
                when (selectedTab) {
                    0 -> OverviewTab(state, strings, vm)
                    1 -> AppsTab(state, strings, vm)
                    else -> ToolsTab(state, strings, vm)
                }
            }
        }
    }

    // The dialog stays up for as long as otaRelease is non-null, and progress is passed through as
    // is, null when no download runs.
    state.otaRelease?.let { release ->
        OtaDialog(release, state.otaDownloadProgress, strings, vm)
    }
}
