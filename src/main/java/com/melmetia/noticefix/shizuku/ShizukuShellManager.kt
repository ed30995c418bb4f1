/*
 * Follows Shizuku through the client library's listeners and publishes where the app stands as
 * a ShizukuStatus: not installed, not running, permission needed, connecting while the shell
 * UserService binds, and ready once it is bound. exec runs a command through that UserService.
 */
package com.melmetia.noticefix.shizuku

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Parcel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import rikka.shizuku.Shizuku

class ShizukuShellManager(private val context: Context) {

    /**
     * Starts at NOT_RUNNING until register runs updateStatus, and updateStatus is the only writer
     * of _status.
     */
    private val _status = MutableStateFlow(ShizukuStatus.NOT_RUNNING)
    val status: StateFlow<ShizukuStatus> = _status.asStateFlow()

    /**
     * Volatile because exec reads shell on a Dispatchers.IO thread while the Shizuku and
     * connection callbacks write it.
     */
    @Volatile
    private var shell: IBinder? = null
    /**
     * True from a bind request until the connection reports back or the request fails, so
     * updateStatus never asks for a second bind while one is pending.
     */
    private var binding = false

    /**
     * The same args object has to be passed to unbindUserService, so it is built once and kept.
     */
    private val userServiceArgs = Shizuku.UserServiceArgs(
        ComponentName(context.packageName, ShellUserService::class.java.name),
    ).daemon(false).processNameSuffix("shell").version(1)

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Storing the binder first lets the following updateStatus report READY, as long as
            // Shizuku still answers and the permission is still held.
            shell = service
            binding = false
            updateStatus()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // With shell cleared, the next updateStatus binds again if Shizuku is up and
            // permitted, so the status goes to CONNECTING rather than READY.
            shell = null
            binding = false
            updateStatus()
        }
    }

    private val binderReceived = Shizuku.OnBinderReceivedListener { updateStatus() }
    private val binderDead = Shizuku.OnBinderDeadListener {
        // When Shizuku dies the UserService binder goes with it, so both fields are reset before
        // the status is worked out again.
        shell = null
        binding = false
        updateStatus()
    }
    /**
     * Answers for other request codes are ignored; the result itself is not used, because
     * updateStatus reads the permission again.
     */
    private val permissionResult = Shizuku.OnRequestPermissionResultListener { requestCode, _ ->
        if (requestCode == REQUEST_CODE) updateStatus()
    }

    /**
     * Must run before exec can succeed, since binding only starts inside updateStatus once Shizuku
     * answers and the permission is held.
     */
    fun register() {
        Shizuku.addBinderReceivedListenerSticky(binderReceived)
        Shizuku.addBinderDeadListener(binderDead)
        Shizuku.addRequestPermissionResultListener(permissionResult)
        updateStatus()
    }

    fun unregister() {
        Shizuku.removeBinderReceivedListener(binderReceived)
        Shizuku.removeBinderDeadListener(binderDead)
        Shizuku.removeRequestPermissionResultListener(permissionResult)
        // Unbinds only when a binder exists or a bind is pending. The status is not updated, so it
        // keeps its last value after unregister.
        if (shell != null || binding) runCatching { Shizuku.unbindUserService(userServiceArgs, connection, false) }
        shell = null
        binding = false
    }

    /** Asks Shizuku for permission; the answer comes back through the permission listener. */
    fun requestPermission() {
        // A failure here, for example when Shizuku is not running, is swallowed and the status
        // stays as it was.
        runCatching { Shizuku.requestPermission(REQUEST_CODE) }
    }

    private fun updateStatus() {
        _status.value = when {
            // The checks run in order: an installed Shizuku that does not answer gives
            // NOT_RUNNING, and a missing package gives NOT_INSTALLED.
            !Shizuku.pingBinder() -> if (isShizukuInstalled()) ShizukuStatus.NOT_RUNNING else ShizukuStatus.NOT_INSTALLED
            // If checkSelfPermission throws, the result is null, which counts as not granted.
            runCatching { Shizuku.checkSelfPermission() }.getOrNull() != PackageManager.PERMISSION_GRANTED ->
                ShizukuStatus.PERMISSION_NEEDED
            shell != null -> ShizukuStatus.READY
            else -> {
                if (!binding) {
                    binding = true
                    // On failure binding is reset, so the next updateStatus tries the bind again.
                    runCatching { Shizuku.bindUserService(userServiceArgs, connection) }.onFailure { binding = false }
                }
                // shell is read again because the connection callback may already have set it
                // during bindUserService; without this check, this outer write would turn READY
                // back into CONNECTING.
                if (shell != null) ShizukuStatus.READY else ShizukuStatus.CONNECTING
            }
        }
    }

    private fun isShizukuInstalled(): Boolean = try {
        context.packageManager.getPackageInfo(SHIZUKU_PACKAGE, 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }

    /** Runs command through the bound UserService; without one it fails instead of throwing. */
    suspend fun exec(command: String): ShellResult = withContext(Dispatchers.IO) {
        // The binder is read once, so a reset by a callback cannot null it partway through the
        // call.
        val binder = shell ?: return@withContext ShellResult(-1, "Shizuku UserService is not connected")
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The token must match the DESCRIPTOR that ShellUserService enforces, and the reads
            // below follow its write order: no-exception header, then exit code, then output.
            data.writeInterfaceToken(ShellUserService.DESCRIPTOR)
            data.writeString(command)
            binder.transact(ShellUserService.TRANSACTION_EXEC, data, reply, 0)
            reply.readException()
            ShellResult(reply.readInt(), reply.readString().orEmpty())
        } catch (e: Exception) {
            // Any failure, including a dead binder or a rethrown remote exception, becomes exit
            // code -1 with its message, so exec does not throw.
            ShellResult(-1, e.message ?: e.toString())
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"
        private const val REQUEST_CODE = 4
    }
}
