/*
 * Stands in for the phone's own record of its state: the one plain device file named by
 * $NOTICEFIX_DEVICE (surefire sets it to target/device.txt), one `key=value` a line, that the
 * stand-in shell stubs/bin/phone reads and writes. The Kotlin stand-ins read it here and write it
 * the way that script does: under the same mkdir lock, replacing the file in one rename.
 */
package com.melmetia.noticefix.stubs

import java.io.File

object DeviceFile {

    val file: File
        get() = File(System.getenv("NOTICEFIX_DEVICE") ?: error("NOTICEFIX_DEVICE is unset: surefire sets it, run through Maven"))

    /** The lines whose key starts with prefix, as (key without prefix, value). */
    fun entries(prefix: String = ""): List<Pair<String, String>> =
        file.readLines().filter { it.startsWith(prefix) && '=' in it }
            .map { it.substringBefore('=').removePrefix(prefix) to it.substringAfter('=') }

    operator fun get(key: String): String? = entries().firstOrNull { it.first == key }?.second

    operator fun set(key: String, value: String) {
        val lock = File(file.path + ".lock")
        var tries = 0
        while (!lock.mkdir()) {
            check(++tries < 500) { "device file stays locked: $lock" }
            Thread.sleep(10)
        }
        try {
            var found = false
            val lines = file.readLines().mapNotNull { line ->
                if (!line.startsWith("$key=")) line else "$key=$value".takeUnless { found }.also { found = true }
            }
            val updated = if (found) lines else lines + "$key=$value"
            val temp = File(file.path + ".kt")
            temp.writeText(updated.joinToString("\n", postfix = "\n"))
            check(temp.renameTo(file)) { "cannot replace $file" }
        } finally {
            lock.delete()
        }
    }
}
