/*
 * Keep-awake durations in minutes, null meaning no limit; next() cycles them, wrapping back to
 * OFF.
 */
package com.melmetia.noticefix.tiles

enum class CaffeineMode(
    val durationMinutes: Int?
) {
    OFF(0),
    MIN_5(5),
    MIN_10(10),
    MIN_30(30),
    HOUR_1(60),
    HOUR_2(120),
    FOREVER(null);

    fun next(): CaffeineMode = entries[(ordinal + 1) % entries.size]
}
