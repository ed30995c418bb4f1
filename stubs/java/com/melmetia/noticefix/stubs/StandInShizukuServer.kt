/*
 * Stands in for the Shizuku server, the shell-uid (2000) process that the Shizuku app starts over
 * wireless debugging. It is a local binder behind the real client library (dev.rikka.shizuku
 * 13.1.5): start() hands it over through Shizuku.onBinderReceived, as the Shizuku app does through
 * the app's ShizukuProvider, and stop() takes it away as a dying server does. It answers what the
 * library calls; the permission is the device file's `shizuku=running,granted`, and a UserService
 * is the app's own class, created in this process by reflection.
 */
package com.melmetia.noticefix.stubs

import android.content.ComponentName
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import moe.shizuku.server.IShizukuApplication
import moe.shizuku.server.IShizukuService
import moe.shizuku.server.IShizukuServiceConnection
import rikka.shizuku.Shizuku
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_PERMISSION_GRANTED
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_SERVER_UID
import rikka.shizuku.ShizukuApiConstants.BIND_APPLICATION_SERVER_VERSION
import rikka.shizuku.ShizukuApiConstants.REQUEST_PERMISSION_REPLY_ALLOWED
import rikka.shizuku.ShizukuApiConstants.USER_SERVICE_ARG_COMPONENT

class StandInShizukuServer(private val packageName: String) :
    IShizukuService.Stub(), IShizukuService by IShizukuService.Default() {

    private val main = Handler(Looper.getMainLooper())
    private var application: IShizukuApplication? = null
    private val services = HashMap<String, IBinder>()
    private val connections = HashMap<String, MutableSet<IShizukuServiceConnection>>()

    private val flags get() = DeviceFile["shizuku"].orEmpty().split(',').filter { it.isNotBlank() }
    private val granted get() = "granted" in flags

    override fun asBinder(): IBinder = this

    fun start() = Shizuku.onBinderReceived(this, packageName)

    /** Its UserServices die with it, then the client sees the binder go (its dead listeners run). */
    fun stop() {
        connections.values.flatten().forEach { it.died() }
        connections.clear()
        services.clear()
        Shizuku.onBinderReceived(null, null)
    }

    override fun getVersion() = SERVER_VERSION

    override fun getUid() = SHELL_UID

    override fun checkSelfPermission() = granted

    override fun attachApplication(application: IShizukuApplication, args: Bundle?) {
        this.application = application
        application.bindApplication(Bundle().apply {
            putInt(BIND_APPLICATION_SERVER_UID, SHELL_UID)
            putInt(BIND_APPLICATION_SERVER_VERSION, SERVER_VERSION)
            putBoolean(BIND_APPLICATION_PERMISSION_GRANTED, granted)
        })
    }

    /** The user allows at once: recorded in the device file, answered later on the main looper. */
    override fun requestPermission(requestCode: Int) {
        if (!granted) DeviceFile["shizuku"] = (flags + "granted").joinToString(",")
        val app = application ?: return
        val reply = Bundle().apply { putBoolean(REQUEST_PERMISSION_REPLY_ALLOWED, true) }
        main.post { app.dispatchRequestPermissionResult(requestCode, reply) }
    }

    override fun addUserService(conn: IShizukuServiceConnection, args: Bundle): Int {
        if (!granted) throw SecurityException("$packageName has no Shizuku permission")
        val name = component(args).className
        val service = services.getOrPut(name) {
            Class.forName(name, true, javaClass.classLoader).getDeclaredConstructor().newInstance() as IBinder
        }
        connections.getOrPut(name) { mutableSetOf() } += conn
        conn.connected(service)
        return 0
    }

    override fun removeUserService(conn: IShizukuServiceConnection?, args: Bundle): Int {
        val name = component(args).className
        services.remove(name)
        connections.remove(name)?.forEach { it.died() }
        return 0
    }

    private fun component(args: Bundle): ComponentName =
        requireNotNull(args.getParcelable(USER_SERVICE_ARG_COMPONENT, ComponentName::class.java)) { "no component" }

    private companion object {
        const val SHELL_UID = 2000
        const val SERVER_VERSION = 13
    }
}
