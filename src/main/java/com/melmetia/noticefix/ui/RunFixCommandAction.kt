/*
 * Binds one check to the run callback: invoking it passes that check's fix command to
 * onRunCommand.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.SystemSettingStatus

internal class RunFixCommandAction(
    private val onRunCommand: (String) -> Unit,
    private val check: SystemSettingStatus,
) : () -> Unit {
    override fun invoke(): Unit = onRunCommand(check.fixCommand)
}
