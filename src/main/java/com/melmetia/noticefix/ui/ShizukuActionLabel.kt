/*
 * Returns row content whose label depends on the Shizuku status.
 */
package com.melmetia.noticefix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melmetia.noticefix.core.AppStrings
import com.melmetia.noticefix.shizuku.ShizukuStatus

internal fun ShizukuActionLabel(
    status: ShizukuStatus,
    strings: AppStrings
): @Composable RowScope.() -> Unit = {
    Text(
        if (status == ShizukuStatus.NOT_INSTALLED) strings.downloadShizuku
        else strings.openShizuku
    )
}
