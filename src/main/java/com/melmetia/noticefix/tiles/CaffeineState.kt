/*
 * What CaffeineService publishes: the running mode, the seconds left (0 for OFF and FOREVER) and
 * an error message when keeping the screen awake failed.
 */
package com.melmetia.noticefix.tiles

data class CaffeineState(
    val mode: CaffeineMode = CaffeineMode.OFF,
    val remainingSec: Int = 0,
    val message: String? = null,
)
