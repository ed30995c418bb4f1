/*
 * Binds a caffeine mode to a selection callback as a no-argument handler reporting that mode.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.tiles.CaffeineMode

internal class CaffeineModeSelectAction(
    private val onSelectCaffeine: (CaffeineMode) -> Unit,
    private val mode: CaffeineMode
) : () -> Unit {

    override fun invoke() {
        onSelectCaffeine(mode)
    }

}
