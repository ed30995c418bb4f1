/*
 * Pairs an installed app's package name with its display label.
 */
package com.melmetia.noticefix.core

data class InstalledAppOption(
    val packageName: String,
    val label: String,
)
