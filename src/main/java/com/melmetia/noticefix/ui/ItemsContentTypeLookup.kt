/*
 * Index-to-item adapter for content types: it reads items[index] and returns whatever contentType
 * yields for it, including null.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.SystemSettingStatus

internal class ItemsContentTypeLookup(
    private val contentType: (SystemSettingStatus) -> Any?,
    private val items: List<SystemSettingStatus>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
