/*
 * Turns a per-item key function into an index lookup: it reads items[index] and applies key, so an
 * out-of-range index throws.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.SystemSettingStatus

internal class ItemsKeyLookup(
    private val key: (SystemSettingStatus) -> Any,
    private val items: List<SystemSettingStatus>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
