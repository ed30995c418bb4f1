/*
 * Shows one system check as a card: title, description, the current and target values, then the
 * optimal badge or an Apply button, and a Restore button when the check has a restore command.
 * Both buttons are disabled while busy.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.core.SystemSettingStatus

/**
 * Stateless: everything shown comes from the SystemSettingStatus and the busy flag, and the caller
 * supplies onRun and onRestore already bound to this check. The Apply button's label is built by
 * SystemCheckApplyLabel from the check and strings. The badge and the Restore button are decided
 * separately, so a check can show both.
 */
@Composable
internal fun SystemCheckCard(
    check: SystemSettingStatus,
    strings: AppStrings,
    busy: Boolean,
    onRun: () -> Unit,
    onRestore: () -> Unit,
) {
    CleanCard {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(check.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(
                text = check.description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(6.dp))
            // Both values go through a string template, so any type prints with its toString, for
            // example "0 → 1".
            Text("${check.currentValue} → ${check.targetValue}", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An optimal check shows the badge instead of Apply, so it cannot be applied
                // again, though Restore can still show.
                if (check.isOptimal) {
                    Text(
                        text = strings.optimalBadge,
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    // While busy is true the button is disabled, so no second command can start
                    // from this card.
                    Button(onClick = onRun, enabled = !busy, content = SystemCheckApplyLabel(check, strings))
                }
                // Only a non-null restoreCommand decides this button, whatever isOptimal says.
                if (check.restoreCommand != null) {
                    OutlinedButton(onClick = onRestore, enabled = !busy, content = SystemCheckRestoreLabel(strings))
                }
            }
        }
    }
}
