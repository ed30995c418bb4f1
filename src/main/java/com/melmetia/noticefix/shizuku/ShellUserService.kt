/*
 * The app's Shizuku UserService: Shizuku creates it in its own shell-uid process and hands its
 * binder to ShizukuShellManager. Its one call runs `sh -c command` there and replies with the exit
 * code and the output, stdout then stderr.
 */
package com.melmetia.noticefix.shizuku

import android.os.Binder
import android.os.Parcel
import kotlin.concurrent.thread

class ShellUserService : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != TRANSACTION_EXEC) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        val result = run(data.readString().orEmpty())
        reply?.writeNoException()
        reply?.writeInt(result.exitCode)
        reply?.writeString(result.output)
        return true
    }

    private fun run(command: String): ShellResult = try {
        val process = ProcessBuilder("sh", "-c", command).start()
        process.outputStream.close()
        // stderr is drained beside stdout so neither pipe can fill up and stall the command.
        var stderr = ""
        val errReader = thread { stderr = process.errorStream.bufferedReader().readText() }
        val stdout = process.inputStream.bufferedReader().readText()
        errReader.join()
        ShellResult(process.waitFor(), stdout + stderr)
    } catch (e: Exception) {
        ShellResult(-1, e.message ?: e.toString())
    }

    companion object {
        const val DESCRIPTOR = "com.melmetia.noticefix.shizuku.IShellService"
        const val TRANSACTION_EXEC = FIRST_CALL_TRANSACTION
    }
}
