/*
 * As an object it is one shared instance, and its argument is ignored.
 */
package com.melmetia.noticefix.ui

// Default content type: every entry maps to null.
object ToolsTabNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
