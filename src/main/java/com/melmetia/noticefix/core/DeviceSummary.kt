/*
 * The device facts shown on the overview: model, Android version, build display id and ColorOS
 * version, each empty until loaded.
 */
package com.melmetia.noticefix.core

data class DeviceSummary(
    val model: String = "",
    val androidVersion: String = "",
    val display: String = "",
    val colorOs: String = "",
)
