/*
 * Returns row content labelling a system setting's apply button.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.core.SystemSettingStatus

internal fun SystemCheckApplyLabel(
    item: SystemSettingStatus,
    strings: AppStrings
): @Composable RowScope.() -> Unit = {
    Text(
        if (item.id == "athena") strings.tryDisableAthena
        else strings.applyBtn(item.targetValue)
    )
}
