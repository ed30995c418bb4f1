/*
 * Where the app stands with Shizuku, in the order a user moves through: install it, start it,
 * grant the permission, then the shell UserService binds and commands can run.
 */
package com.melmetia.noticefix.shizuku

enum class ShizukuStatus {
    NOT_INSTALLED,
    NOT_RUNNING,
    PERMISSION_NEEDED,
    CONNECTING,
    READY,
}
