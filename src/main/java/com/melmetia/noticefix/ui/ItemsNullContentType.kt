/*
 * Ignores its argument and always returns null as the content type.
 */
package com.melmetia.noticefix.ui

internal val ItemsNullContentType: (Any?) -> Nothing? = { null }
