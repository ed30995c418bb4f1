/*
 * Turns a per-LogEntry key function into an index-based one, and an index outside items throws.
 */
package com.melmetia.noticefix.ui

import com.melmetia.noticefix.core.LogEntry

class ToolsTabItemKey(
    private val key: (LogEntry) -> Any,
    private val items: List<LogEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
