/*
 * Records one command run, its output, its time and whether it failed.
 */
package com.melmetia.noticefix.core

data class LogEntry(
    val timestamp: String,
    val command: String,
    val result: String,
    val isError: Boolean = false
)
