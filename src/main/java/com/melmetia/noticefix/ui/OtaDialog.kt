/*
 * The update dialog for a pending release: its title (forced or normal), the changelog, the
 * download progress while it runs, Update Now, and Later unless the update is forced. Dismissing
 * goes through the view model, which keeps a forced dialog open.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.ota.OtaRelease

@Composable
internal fun OtaDialog(
    release: OtaRelease,
    progress: Float?,
    strings: AppStrings,
    vm: NoticeFixViewModel,
) {
    AlertDialog(
        onDismissRequest = vm::dismissOtaDialog,
        title = {
            Text(
                if (release.forceUpdate) strings.otaForceTitle(release.versionName)
                else strings.otaNormalTitle(release.versionName),
            )
        },
        text = {
            Column {
                Text(release.changelog)
                if (progress != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(strings.otaDownloading((progress * 100).toInt()))
                    Spacer(Modifier.height(4.dp))
                    LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
                }
            }
        },
        confirmButton = {
            // Disabled while a download runs, so it is not started twice.
            TextButton(onClick = vm::downloadAndInstallOta, enabled = progress == null) {
                Text(strings.otaUpdateNow)
            }
        },
        dismissButton = if (release.forceUpdate) null else {
            {
                TextButton(onClick = vm::dismissOtaDialog) {
                    Text(strings.otaLater)
                }
            }
        },
    )
}
