/*
 * Draws a lazy-list item holding the system settings header text in the on-surface-variant color
 * and title-small style, with 4 dp of top padding; it takes only the strings and holds no state.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melmetia.noticefix.core.AppStrings

internal class SystemSettingsHeaderItem(
    private val strings: AppStrings,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = strings.systemSettingsHeader,
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
