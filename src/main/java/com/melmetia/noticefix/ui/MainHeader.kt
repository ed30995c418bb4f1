/*
 * The top of the main screen: the app name with its version (a tap checks for updates), the
 * subtitle, Refresh, and a menu that switches the language between Auto, Vietnamese and English.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppLanguage
import com.melmetia.noticefix.core.AppStrings

/**
 * The installed version and the open state of the menu are the only values held locally.
 * Everything else comes from the strings and language passed in. Taps go to NoticeFixViewModel:
 * the version label calls checkOta(manual = true), the icon calls refreshAll, and a menu item
 * calls setLanguage. The language list is rebuilt from strings on every composition, so its labels
 * always appear in the current language.
 */
@Composable
internal fun MainHeader(
    strings: AppStrings,
    language: AppLanguage,
    vm: NoticeFixViewModel,
) {
    val context = LocalContext.current
    // The manifest's versionName, for example "4"; nothing is shown if it can't be read.
    val version = remember(context) {
        // runCatching turns any failure of the package lookup into null. versionName can also be
        // null, and orEmpty maps both cases to "".
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
    }
    // Uses plain remember, not rememberSaveable, so an open menu closes when the activity is
    // recreated.
    var menuOpen by remember { mutableStateOf(false) }
    val languages = listOf(
        AppLanguage.SYSTEM to strings.langAuto,
        AppLanguage.VI to strings.langVi,
        AppLanguage.EN to strings.langEn,
    )

    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title column all the width left over, which pins the Refresh and
        // language buttons to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text("NoticeFix", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // An empty version hides the label, and with it the only tap target that starts a
                // manual update check.
                if (version.isNotEmpty()) {
                    Text(
                        text = "v$version",
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .clickable { vm.checkOta(manual = true) },
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            Text(
                text = strings.appSubtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        IconButton(onClick = vm::refreshAll) {
            Icon(Icons.Default.Refresh, contentDescription = strings.refresh)
        }
        Box {
            TextButton(onClick = { menuOpen = true }) {
                // The label comes from matching language against the three pairs. first throws if
                // language is not SYSTEM, VI or EN.
                Text(languages.first { it.first == language }.second)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each item closes the menu, then passes its AppLanguage to setLanguage. The
                // button label changes only when a new language arrives from the caller.
                languages.forEach { (choice, label) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            menuOpen = false
                            vm.setLanguage(choice)
                        },
                    )
                }
            }
        }
    }
}
