/*
 * Represents an update check's outcome as one of three exhaustive, pattern-matchable cases.
 */
package com.melmetia.noticefix.ota

/** Result of an OTA update check. */
sealed interface OtaCheckResult {
    data object UpToDate : OtaCheckResult
    /**
     * Wraps the release metadata reported by the check.
     */
    data class UpdateAvailable(val release: OtaRelease) : OtaCheckResult
    data class Error(val message: String) : OtaCheckResult
}
