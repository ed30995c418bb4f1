/*
 * What one shell command gave back: its exit code and its output (stdout, then stderr).
 */
package com.melmetia.noticefix.shizuku

data class ShellResult(
    val exitCode: Int,
    val output: String,
) {
    val isSuccess: Boolean
        get() = exitCode == 0
}
