/*
 * Describes one setting's current versus target value, with commands to apply it or, optionally,
 * undo it.
 */
package com.melmetia.noticefix.core

data class SystemSettingStatus(
    val id: String,
    val title: String,
    val description: String,
    val currentValue: String,
    val targetValue: String,
    val isOptimal: Boolean,
    val fixCommand: String,
    val restoreCommand: String? = null
)
