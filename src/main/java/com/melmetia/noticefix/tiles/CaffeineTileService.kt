/*
 * The Caffeine Quick Settings tile. While listening it shows the mode and the time left from
 * CaffeineService.state (active unless OFF) and resumes a saved session; a tap moves to the next
 * mode.
 */
package com.melmetia.noticefix.tiles

import android.content.Context
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.melmetia.noticefix.core.AppLanguage
import com.melmetia.noticefix.core.resolveStrings

class CaffeineTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        CaffeineService.restoreIfNeeded(this)
        val tile = qsTile ?: return
        val state = CaffeineService.state.value
        val strings = resolveStrings(
            AppLanguage.fromCode(
                getSharedPreferences("noticefix_prefs", Context.MODE_PRIVATE).getString("app_language", null),
            ),
        )
        tile.state = if (state.mode == CaffeineMode.OFF) Tile.STATE_INACTIVE else Tile.STATE_ACTIVE
        val detail = when (state.mode) {
            CaffeineMode.OFF -> strings.caffeineOff
            CaffeineMode.FOREVER -> strings.caffeineForever
            else -> "%d:%02d".format(state.remainingSec / 60, state.remainingSec % 60)
        }
        // Tile.subtitle exists from API 29; below that the label carries the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.label = "Caffeine"
            tile.subtitle = detail
        } else {
            tile.label = "Caffeine $detail"
        }
        tile.updateTile()
    }

    override fun onClick() {
        super.onClick()
        CaffeineService.setMode(this, CaffeineService.state.value.mode.next())
    }
}
