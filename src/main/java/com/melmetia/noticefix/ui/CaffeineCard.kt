/*
 * The Caffeine card: one filter chip for each CaffeineMode, the current mode selected, and the
 * time left as m:ss while a timed mode runs (none for Off or Forever).
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.tiles.CaffeineMode
import com.melmetia.noticefix.tiles.CaffeineState

/**
 * Keeps no state of its own: the selected chip and the countdown come only from the CaffeineState
 * passed in, so both change only when the caller recomposes with a new one. A tap does not change
 * the selection here. Each chip gets a click handler built by CaffeineModeSelectAction from
 * onSelectCaffeine and that chip's mode. Off and Forever take their labels from AppStrings, while
 * the timed modes use fixed text in both languages.
 */
@Composable
internal fun CaffeineCard(
    caffeine: CaffeineState,
    strings: AppStrings,
    onSelectCaffeine: (CaffeineMode) -> Unit,
) {
    CleanCard {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(strings.caffeineTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                text = strings.caffeineDesc,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            // The chips scroll sideways, so on a narrow screen every mode stays reachable without
            // wrapping onto a second line.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips follow the declaration order of CaffeineMode. The `when` below has no else
                // branch, so a new mode will not compile until it is given a label here.
                CaffeineMode.entries.forEach { mode ->
                    val text = when (mode) {
                        CaffeineMode.OFF -> strings.caffeineOff
                        CaffeineMode.MIN_5 -> "5 min"
                        CaffeineMode.MIN_10 -> "10 min"
                        CaffeineMode.MIN_30 -> "30 min"
                        CaffeineMode.HOUR_1 -> "1 h"
                        CaffeineMode.HOUR_2 -> "2 h"
                        CaffeineMode.FOREVER -> strings.caffeineForever
                    }
                    // Selection is an equality test against caffeine.mode, so exactly one chip is
                    // selected at a time.
                    FilterChip(
                        selected = caffeine.mode == mode,
                        onClick = CaffeineModeSelectAction(onSelectCaffeine, mode),
                        label = ToolsTabTextLabel(text),
                    )
                }
            }
            // Off and Forever have no end time, so only the five timed modes show a countdown.
            if (caffeine.mode != CaffeineMode.OFF && caffeine.mode != CaffeineMode.FOREVER) {
                val seconds = caffeine.remainingSec
                // Uses integer division and remainder. For example, 754 seconds gives 754 / 60 =
                // 12 and 754 % 60 = 34, so it shows "12:34", and 65 seconds shows "1:05". Minutes
                // are not capped at 59, so a full 2 h session reads "120:00".
                Text(
                    text = "%d:%02d".format(seconds / 60, seconds % 60),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
