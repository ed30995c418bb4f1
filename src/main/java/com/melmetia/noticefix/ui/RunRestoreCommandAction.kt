/*
 * Passes the check's restore command to onRunCommand when one exists; a null restore command makes
 * the call do nothing.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.SystemSettingStatus

internal class RunRestoreCommandAction(
    private val check: SystemSettingStatus,
    private val onRunCommand: (String) -> Unit,
) : () -> Unit {
    override fun invoke(): Unit = check.restoreCommand?.let(onRunCommand) ?: Unit
}
