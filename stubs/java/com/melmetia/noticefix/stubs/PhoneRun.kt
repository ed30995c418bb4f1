/*
 * Stands in for a phone in a user's hand: the README's start command runs it (-Dtest=PhoneRun; as
 * it is no *Test class, a plain `mvn test` leaves it out). It boots MainActivity under Robolectric
 * on the stand-in phone of the device file -Ddevice (default stubs/device-sample.txt), with
 * -Dupdates=FOLDER also serving that folder as the update server (UpdateServerStandIn), taps each
 * text or icon label of -Dtaps in turn (';' between them; FIELD=VALUE types VALUE into the text
 * field that shows FIELD) and lets the app settle after each, printing an `opens:` line for each
 * activity the app started and the text it put on the clipboard. Then it prints every window's
 * text and the app's notifications, and writes the screen, open dialogs drawn over it, as
 * target/screen.png. As the
 * phone would, it runs the services the app starts and stops (Robolectric only records those
 * calls), so a Caffeine choice shows its mode and time left.
 * The screen is 320dp wide: at 340dp and more, an OutlinedTextField in a material3 AlertDialog
 * (the add-app dialog) never lets Compose get idle under Robolectric.
 */
package com.melmetia.noticefix.stubs

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melmetia.noticefix.ui.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h720dp-xhdpi")
class PhoneRun {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val services = HashMap<String, ServiceController<out Service>>()
    private var startId = 0

    /**
     * Does what the phone does with the services the app started or stopped since the last call
     * (Robolectric only records those calls): creates a service or hands the running one the
     * intent, and destroys one that is stopped or stopped itself.
     */
    private fun runServices() {
        val calls = shadowOf(app)
        while (true) {
            val intent = calls.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<Service>
            val controller = services[name]?.withIntent(intent)
                ?: Robolectric.buildService(type, intent).create().also { services[name] = it }
            controller.startCommand(0, ++startId)
            if (shadowOf(controller.get()).isStoppedBySelf) services.remove(name)?.destroy()
        }
        while (true) {
            val intent = calls.nextStoppedService ?: break
            services.remove(intent.component?.className)?.destroy()
        }
    }

    private var clip: String? = null

    /** Prints each activity the app started since the last call, then new text on the clipboard. */
    private fun printOpened() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val parts = listOfNotNull(
                intent.action?.let { "action=$it" },
                intent.dataString?.let { "data=$it" },
                intent.component?.let { "component=${it.flattenToString()}" },
            )
            println("opens: " + parts.joinToString(" "))
        }
        val text = app.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString()
        if (text != clip) text?.let { println("clipboard: $it") }
        clip = text
    }

    private fun property(name: String) = System.getProperty(name)?.trim()?.takeIf { it.isNotEmpty() }

    @Test
    fun run() {
        val device = File(property("device") ?: "stubs/device-sample.txt")
        StandInPhone.boot(app, device)
        println("phone: $device")
        property("updates")?.let { UpdateServerStandIn.serve(File(it)); println("update server: $it") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.settle()
            printOpened()
            property("taps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                val typed = it.split('=', limit = 2)
                val done = runCatching { if (typed.size == 2) rule.type(typed[0], typed[1]) else rule.tap(it) }.isSuccess
                println((if (typed.size == 2) "type: " else "tap: ") + it + if (done) "" else "  (not on the screen)")
                rule.settle()
                runServices()
                rule.settle()
                printOpened()
            }
            println("──── screen ────\n" + rule.screenText().trimEnd() + "\n────────────────")
            val shown = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications
            if (shown.isNotEmpty()) {
                println("──── notifications ────")
                shown.forEach { n ->
                    val texts = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).mapNotNull { n.extras.getCharSequence(it) }
                    println(texts.joinToString(" · ") + n.actions.orEmpty().joinToString("") { "  [${it.title}]" })
                }
                println("────────────────")
            }
            scenario.onActivity { activity ->
                val screen = activity.window.decorView
                val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                screen.draw(canvas)
                ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                    val view = dialog.window!!.decorView
                    canvas.drawColor(0x99000000.toInt())
                    canvas.save()
                    canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
                    view.draw(canvas)
                    canvas.restore()
                }
                val png = File("target/screen.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screen: ${png.absolutePath}")
            }
        }
        services.values.forEach { it.destroy() }
        UpdateServerStandIn.stop()
        StandInPhone.shutdown()
    }
}
