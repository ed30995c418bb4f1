/*
 * Shows the Shizuku status as a card with the title and text of each of its five states. Grant
 * appears only while permission is needed; the action button opens the Shizuku app, or its
 * download page when it is not installed; Dev Options opens developer options. Activity starts
 * are guarded, so a missing screen never crashes the app.
 */
package com.melmetia.noticefix.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.core.HiddenSettingsLauncher
import com.melmetia.noticefix.shizuku.ShizukuShellManager
import com.melmetia.noticefix.shizuku.ShizukuStatus

/**
 * The title and description come from an exhaustive `when` with no else branch, so a new
 * ShizukuStatus will not compile until it gets its strings here. Requesting permission is handed
 * to onGrant. The other two buttons start activities directly from the composition's LocalContext.
 * The action button's label comes from ShizukuActionLabel, built from the same status that decides
 * its target.
 */
@Composable
internal fun ShizukuCard(
    status: ShizukuStatus,
    strings: AppStrings,
    onGrant: () -> Unit,
) {
    val context = LocalContext.current
    // The Pair is destructured into title and description in one step.
    val (title, description) = when (status) {
        ShizukuStatus.NOT_INSTALLED -> strings.shizukuNotInstalledTitle to strings.shizukuNotInstalledDesc
        ShizukuStatus.NOT_RUNNING -> strings.shizukuNotRunningTitle to strings.shizukuNotRunningDesc
        ShizukuStatus.PERMISSION_NEEDED -> strings.shizukuPermTitle to strings.shizukuPermDesc
        ShizukuStatus.CONNECTING -> strings.shizukuConnectingTitle to strings.shizukuConnectingDesc
        ShizukuStatus.READY -> strings.shizukuReadyTitle to strings.shizukuReadyDesc
    }

    CleanCard {
        Column(modifier = Modifier.padding(16.dp)) {
            // Only READY turns the title to the primary color, and every other state uses
            // onSurface.
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = if (status == ShizukuStatus.READY) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            // Grant is full width and sits above the button row, with its own 8 dp gap below it.
            if (status == ShizukuStatus.PERMISSION_NEEDED) {
                Button(onClick = onGrant, modifier = Modifier.fillMaxWidth(), content = ShizukuGrantLabel(strings))
                Spacer(Modifier.height(8.dp))
            }
            // Both outlined buttons take weight(1f), so they split the row into equal halves.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = {
                        runCatching {
                            // Without a launchable Shizuku app, the download page opens instead.
                            val launch = if (status == ShizukuStatus.NOT_INSTALLED) null
                            else context.packageManager.getLaunchIntentForPackage(ShizukuShellManager.SHIZUKU_PACKAGE)
                            // getLaunchIntentForPackage also returns null when the package is
                            // present but has no launcher activity, so that case opens the
                            // download page too. Any exception from startActivity is dropped by
                            // runCatching, so the tap does nothing.
                            context.startActivity(
                                launch ?: Intent(Intent.ACTION_VIEW, Uri.parse("https://shizuku.rikka.app/download/")),
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    content = ShizukuActionLabel(status, strings),
                )
                // Any exception thrown by openDeveloperOptions is dropped, so the tap simply does
                // nothing.
                OutlinedButton(
                    onClick = { runCatching { HiddenSettingsLauncher.openDeveloperOptions(context) } },
                    modifier = Modifier.weight(1f),
                    content = ShizukuDevOptionsLabel(strings),
                )
            }
        }
    }
}
