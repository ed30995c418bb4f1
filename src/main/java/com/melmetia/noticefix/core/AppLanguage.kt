/*
 * The language setting: follow the system locale, or force Vietnamese or English. code is the
 * value kept in prefs under "app_language".
 */
package com.melmetia.noticefix.core

enum class AppLanguage(val code: String) {
    SYSTEM("system"),
    VI("vi"),
    EN("en");

    companion object {
        /** A null or unknown code means SYSTEM. */
        fun fromCode(code: String?): AppLanguage = entries.firstOrNull { it.code == code } ?: SYSTEM
    }
}
