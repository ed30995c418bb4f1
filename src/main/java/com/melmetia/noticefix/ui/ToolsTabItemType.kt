/*
 * Index-based wrapper over a per-LogEntry content-type function, which passes null results through
 * unchanged.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.LogEntry

class ToolsTabItemType(
    private val contentType: (LogEntry) -> Any?,
    private val items: List<LogEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
