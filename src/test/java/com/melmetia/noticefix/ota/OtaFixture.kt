package com.melmetia.noticefix.ota

import android.os.Looper
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** The fake APK that the update folder serves, and its SHA-256 in hex. */
val fakeApk = ByteArray(64 * 1024) { (it * 31 % 251).toByte() }
val fakeApkSha: String = MessageDigest.getInstance("SHA-256").digest(fakeApk).joinToString("") { "%02x".format(it) }

/** Writes version.json for versionCode 5 (or [code]) and, with [apk], the APK it names. */
fun File.publish(code: Int = 5, force: Boolean = false, sha: String = fakeApkSha, apk: Boolean = true) {
    val name = "NoticeFix-$code.apk"
    resolve("version.json").writeText(
        JSONObject().put("versionCode", code).put("versionName", "$code.0").put("changelog", "Fixes")
            .put("apkUrl", "https://updates.example/noticefix/$name").put("sha256", sha)
            .put("forceUpdate", force).toString(),
    )
    if (apk) resolve(name).writeBytes(fakeApk)
}

/** Idles the main looper until [done] holds; fails after 5 s. */
fun <T> awaitMain(get: () -> T, done: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get().let { if (done(it)) return it else check(System.currentTimeMillis() < end) { "timed out at $it" } }
        Thread.sleep(10)
    }
}

/** Idles the main looper for [ms], while background work finishes. */
fun idleFor(ms: Long) = repeat((ms / 10).toInt()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
