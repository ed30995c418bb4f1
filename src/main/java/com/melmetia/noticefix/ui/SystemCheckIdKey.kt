package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.SystemSettingStatus

/**
 * Maps a system check to its id, for use as an item key.
 */
internal val SystemCheckIdKey: (SystemSettingStatus) -> Any = { it.id }
