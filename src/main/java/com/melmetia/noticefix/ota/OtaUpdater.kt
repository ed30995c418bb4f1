/*
 * Checks a remote JSON manifest for a newer build, downloads the APK while hashing it and
 * reporting progress, then hands the file to the system installer. The intended order is
 * checkForUpdate, then downloadApk with the release's apkUrl and sha256, then installApk with the
 * returned Uri. Both network calls run on Dispatchers.IO and return failures as values instead of
 * throwing. Each call opens and disconnects its own connection, so nothing is shared between
 * calls.
 */
package com.melmetia.noticefix.ota

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.melmetia.noticefix.core.AppFolders
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object OtaUpdater {
    private const val VERSION_JSON_URL =
        "https://updates.example/noticefix/version.json"

    suspend fun checkForUpdate(): OtaCheckResult = withContext(Dispatchers.IO) {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(VERSION_JSON_URL).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.setRequestProperty("Cache-Control", "no-cache")

            // A non-2xx status returns early without reading the body, so a 404 yields Error("HTTP
            // 404").
            if (conn.responseCode !in 200..299) {
                return@withContext OtaCheckResult.Error("HTTP ${conn.responseCode}")
            }

            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)

            // A missing versionCode defaults to 0, which never exceeds 4, so such a manifest
            // reports UpToDate.
            val remoteVersionCode = json.optInt("versionCode", 0)
            val remoteVersionName = json.optString("versionName", "")
            // Falls back to downloadUrl when apkUrl is missing or blank. If both are blank, the
            // result is UpToDate even when the version is newer.
            val apkUrl = json.optString("apkUrl").ifBlank {
                json.optString("downloadUrl")
            }
            val changelog = json.optString("changelog", "")
            val forceUpdate = json.optBoolean("forceUpdate", false)

            // 4 is the version code of this build
            if (remoteVersionCode > 4 && apkUrl.isNotBlank()) {
                OtaCheckResult.UpdateAvailable(
                    OtaRelease(
                        versionCode = remoteVersionCode,
                        versionName = remoteVersionName,
                        apkUrl = apkUrl,
                        changelog = changelog,
                        forceUpdate = forceUpdate,
                        sha256 = json.optString("sha256", ""),
                    )
                )
            } else {
                OtaCheckResult.UpToDate
            }
        } catch (e: Throwable) {
            // Malformed JSON and connection errors both land here. A null message falls back to
            // the generic text.
            OtaCheckResult.Error(e.message ?: "Network error")
        } finally {
            conn?.disconnect()
        }
    }

    suspend fun downloadApk(
        context: Context,
        apkUrl: String,
        expectedSha256: String = "",
        onProgress: (Float) -> Unit,
    ): Result<Uri> = withContext(Dispatchers.IO) {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(apkUrl).openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000

            if (conn.responseCode !in 200..299) {
                error("HTTP ${conn.responseCode}")
            }

            // This is -1 when the server sends no length; progress then stays silent until the
            // final onProgress(1f).
            val contentLength = conn.contentLengthLong
            val digest = MessageDigest.getInstance("SHA-256")
            // Keep the remote file name only if it looks like one of our APKs
            val fileName = URL(apkUrl).path.substringAfterLast('/')
                .takeIf { it.startsWith("NoticeFix") && it.endsWith(".apk") }
                ?: "NoticeFix-update.apk"
            val uri = AppFolders.writeDownload(context, fileName) { output ->
                conn.inputStream.use { input ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var totalRead = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        // The digest gets exactly the bytes written, so the hash covers the saved
                        // file.
                        digest.update(buffer, 0, read)
                        totalRead += read
                        // For example, 512000 of 2048000 bytes reports 0.25.
                        if (contentLength > 0) onProgress((totalRead.toFloat() / contentLength).coerceIn(0f, 1f))
                    }
                    // Throws on an empty body, or when a declared length differs from the bytes
                    // read. The exception propagates out of writeDownload and becomes
                    // Result.failure below.
                    check(totalRead > 0 && (contentLength <= 0 || totalRead == contentLength)) { "Incomplete update download" }
                    // Each byte becomes two lowercase hex digits, and the comparison below ignores
                    // case.
                    val actual = digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
                    // A blank expected hash skips verification entirely.
                    check(expectedSha256.isBlank() || actual.equals(expectedSha256, ignoreCase = true)) { "Update checksum mismatch" }
                }
            }
            onProgress(1f)
            Result.success(uri)
        } catch (e: Throwable) {
            Result.failure(e)
        } finally {
            conn?.disconnect()
        }
    }

    fun installApk(context: Context, apkUri: Uri) {
        // Without the unknown-sources permission, this opens that settings page and returns
        // without installing. The caller must invoke installApk again once the user allows it.
        if (!context.packageManager.canRequestPackageInstalls()) {
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            return
        }
        context.startActivity(
            Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = apkUri
                // Lets the installer read the content Uri. NEW_TASK is needed because the context
                // may not be an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            },
        )
    }
}
