/*
 * Renders the system check at a given index as a SystemCheckCard, passing the busy flag from the
 * UI state and wiring its run and restore actions to onRunCommand.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.core.SystemSettingStatus

internal class SystemCheckItemContent(
    private val items: List<SystemSettingStatus>,
    private val strings: AppStrings,
    private val state: MainUiState,
    private val onRunCommand: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val check = items[index]
        SystemCheckCard(
            check = check,
            strings = strings,
            busy = state.isBusy,
            onRun = remember(onRunCommand, check) { RunFixCommandAction(onRunCommand, check) },
            onRestore = remember(check, onRunCommand) { RunRestoreCommandAction(check, onRunCommand) },
        )
    }
}
