/*
 * Renders the quick-fix card body: a title, a status line, and a full-width button that calls
 * onFixAll. The caller computes the pending count and passes it in. This class only picks the
 * wording, and whether the button is enabled, from that count and the UI state.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.shizuku.ShizukuStatus

internal class OverviewCleanCardContent(
    private val strings: AppStrings,
    private val state: MainUiState,
    private val needFixCount: Int,
    private val onFixAll: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(strings.quickFixTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // Shizuku readiness gates both the message and the button, so the button stays
            // disabled whenever the status is not READY.
            val canFix = state.shizukuStatus == ShizukuStatus.READY
            Text(
                text = when {
                    // Branch order matters: with a count of 3 but Shizuku not READY, the
                    // need-Shizuku text shows instead of the pending text.
                    !canFix -> strings.quickFixNeedShizuku
                    needFixCount == 0 -> strings.quickFixOptimal
                    else -> strings.quickFixPending(needFixCount)
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(14.dp))
            // The button is also disabled while the state is busy, so it cannot be pressed again
            // during an operation.
            Button(
                onClick = onFixAll,
                modifier = Modifier.fillMaxWidth(),
                enabled = canFix && !state.isBusy,
                shape = RoundedCornerShape(10.dp),
                content = FixAllButtonContent(strings),
            )
        }
    }
}
