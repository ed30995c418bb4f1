package com.melmetia.noticefix.ota

/** Metadata for a published release. */
data class OtaRelease(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val changelog: String,
    val forceUpdate: Boolean,
    /** Expected SHA-256 of the APK (empty if not provided). */
    val sha256: String = "",
)
