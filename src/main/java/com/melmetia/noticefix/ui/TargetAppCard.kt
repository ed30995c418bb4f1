/*
 * Shows one priority app: its label and state badge (not installed, needs fix or optimal), its
 * package, and for an installed app its doze state and, when known, its standby bucket and
 * background permission. Fix Bg & Doze appears for installed apps and is disabled while busy; App
 * Info opens the app's system details page.
 */
package com.melmetia.noticefix.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.core.TargetAppStatus

/**
 * Stateless: it reads TargetAppStatus and the busy flag. Three fields are nullable
 * (isInDozeWhitelist, standbyBucket, isBackgroundAllowed), and null means unknown, so those
 * details are skipped rather than shown as false. The badge text and its color are chosen by two
 * `when` blocks with the same order, which keeps them paired. The detail labels are built inline
 * from strings.isVi rather than taken from AppStrings. Fix calls onFix, while App Info starts the
 * settings activity directly from LocalContext.
 */
@Composable
internal fun TargetAppCard(
    app: TargetAppStatus,
    strings: AppStrings,
    busy: Boolean,
    onFix: () -> Unit,
) {
    val context = LocalContext.current
    CleanCard {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = app.label,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // Not installed is tested first, so an uninstalled app never shows the optimal
                // badge, even when isOptimal is true.
                Text(
                    text = when {
                        !app.isInstalled -> strings.notInstalled
                        app.isOptimal -> strings.optimalBadge
                        else -> strings.needsFix
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = when {
                        !app.isInstalled -> MaterialTheme.colorScheme.onSurfaceVariant
                        app.isOptimal -> MaterialTheme.colorScheme.primary
                        else -> MaterialTheme.colorScheme.error
                    },
                )
            }
            Text(
                text = app.packageName,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (app.isInstalled) {
                // Counts as whitelisted when isInDozeWhitelist is exactly true or
                // isIgnoringBatteryOpt is true, and either one is enough. For example, null and
                // true shows the whitelist text, while null and false shows restricted.
                Text(
                    text = if (app.isInDozeWhitelist == true || app.isIgnoringBatteryOpt) strings.dozeWhitelist else strings.dozeRestricted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Shown only when read through the shell, for example "Standby bucket: 10 · Background: allow".
                val details = listOfNotNull(
                    app.standbyBucket?.let { if (strings.isVi) "Nhóm chờ: $it" else "Standby bucket: $it" },
                    app.isBackgroundAllowed?.let {
                        // isVi picks the Vietnamese text, and any other language gets the English
                        // "allow" / "ignore".
                        when {
                            strings.isVi -> if (it) "Chạy nền: cho phép" else "Chạy nền: bị chặn"
                            else -> if (it) "Background: allow" else "Background: ignore"
                        }
                    },
                )
                if (details.isNotEmpty()) {
                    Text(details.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Fix appears only for installed apps, while App Info is always shown, even for a
                // package that is not installed.
                if (app.isInstalled) {
                    Button(onClick = onFix, enabled = !busy) {
                        Text(strings.fixBgDozeBtn)
                    }
                }
                OutlinedButton(
                    onClick = {
                        runCatching {
                            // ACTION_APPLICATION_DETAILS_SETTINGS takes the package as a
                            // "package:" URI. runCatching drops any failure to start the activity,
                            // so the tap then does nothing.
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:${app.packageName}"),
                                ),
                            )
                        }
                    },
                ) {
                    Text(strings.appInfoBtn)
                }
            }
        }
    }
}
