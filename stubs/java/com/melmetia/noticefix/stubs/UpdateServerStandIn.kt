/*
 * Stands in for the update server behind OtaUpdater's URL, https://updates.example/noticefix/.
 * serve(folder) starts a local HTTP server on 127.0.0.1 (a free port) that serves the folder's
 * files under /noticefix/ (version.json and the APKs it names; 404 for anything missing), and
 * installs, once per JVM, a URL handler for https that sends https://updates.example/... to that
 * server while it runs and hands every other https URL to the JDK's own handler. OtaUpdater's URL
 * and code stay as they are. stubs/updates-sample is such a folder (a release 5.0 with a small fake
 * APK and its SHA-256).
 */
package com.melmetia.noticefix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.nio.file.Files
import java.nio.file.Path
import kotlin.concurrent.thread

object UpdateServerStandIn {
    private const val HOST = "updates.example"
    private const val PREFIX = "/noticefix/"

    // Kept as system properties, not fields: Robolectric loads this class once per sandbox, but
    // the URL handler exists once per JVM and must find the port of the server running now.
    private const val PORT_PROPERTY = "noticefix.updates.port"
    private const val HANDLER_PROPERTY = "noticefix.updates.handler"

    private var server: HttpServer? = null

    /**
     * Serves folder as https://updates.example/noticefix/ until stop() (or the JVM's end),
     * replacing any server started here before; returns the local port.
     */
    @Synchronized
    fun serve(folder: File): Int {
        require(folder.isDirectory) { "No update folder at $folder" }
        stop()
        installHandler()
        val root = folder.canonicalFile.toPath()
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        http.createContext("/") { exchange ->
            try {
                respond(exchange, root)
            } finally {
                exchange.close()
            }
        }
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
        // never keeps a run's JVM alive.
        thread(isDaemon = true) { http.start() }.join()
        server = http
        System.setProperty(PORT_PROPERTY, http.address.port.toString())
        return http.address.port
    }

    /** Stops the server; updates.example then resolves as it would without the stand-in. */
    @Synchronized
    fun stop() {
        System.clearProperty(PORT_PROPERTY)
        server?.stop(0)
        server = null
    }

    private fun respond(exchange: HttpExchange, root: Path) {
        if (exchange.requestMethod != "GET") return exchange.sendResponseHeaders(405, -1)
        val path = exchange.requestURI.path.orEmpty()
        val file = if (path.startsWith(PREFIX)) root.resolve(path.removePrefix(PREFIX)).normalize() else null
        if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
            return exchange.sendResponseHeaders(404, -1)
        }
        val type = when (file.fileName.toString().substringAfterLast('.')) {
            "json" -> "application/json"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
        exchange.responseHeaders.add("Content-Type", type)
        val size = Files.size(file)
        // -1: no body (Content-Length 0); a length of 0 would mean chunked.
        exchange.sendResponseHeaders(200, if (size == 0L) -1 else size)
        if (size > 0) exchange.responseBody.use { Files.copy(file, it) }
    }

    private fun installHandler() {
        if (System.getProperty(HANDLER_PROPERTY) != null) return
        // Made before the factory is set, this URL keeps the JDK's https handler, and a URL made
        // with it as context inherits that handler.
        val jdkHttps = URL("https://$HOST/")
        try {
            URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") LoopbackHttps(jdkHttps) else null }
        } catch (e: Error) {
            throw IllegalStateException("Another URLStreamHandlerFactory is set in this JVM", e)
        }
        System.setProperty(HANDLER_PROPERTY, "installed")
    }

    private class LoopbackHttps(private val jdkHttps: URL) : URLStreamHandler() {
        override fun getDefaultPort() = 443

        override fun openConnection(u: URL): URLConnection = openConnection(u, null)

        override fun openConnection(u: URL, proxy: Proxy?): URLConnection {
            val port = System.getProperty(PORT_PROPERTY)?.toInt()
            if (port != null && u.host.equals(HOST, ignoreCase = true) && (u.port == -1 || u.port == 443)) {
                return URL("http", "127.0.0.1", port, u.file).openConnection(Proxy.NO_PROXY)
            }
            val real = URL(jdkHttps, u.toExternalForm())
            return if (proxy == null) real.openConnection() else real.openConnection(proxy)
        }
    }
}
