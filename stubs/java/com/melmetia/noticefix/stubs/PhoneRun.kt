/*
 * Stands in for a phone in a user's hand: the README's start command runs it (-Dtest=PhoneRun; as
 * it is no *Test class, a plain `mvn test` leaves it out). It boots MainActivity under Robolectric
 * on the stand-in phone of the device file -Ddevice (default stubs/device-sample.txt), taps each
 * text of -Dtaps in turn (';' between them) and lets the app settle after each, then prints every
 * window's text and writes the activity's window as target/screen.png.
 */
package com.melmetia.noticefix.stubs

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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h915dp-xhdpi")
class PhoneRun {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        val device = File(System.getProperty("device")?.takeIf { it.isNotBlank() } ?: "stubs/device-sample.txt")
        StandInPhone.boot(ApplicationProvider.getApplicationContext(), device)
        println("phone: $device")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.settle()
            System.getProperty("taps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                println("tap: $it")
                rule.tap(it)
                rule.settle()
            }
            println("──── screen ────\n" + rule.screenText().trimEnd() + "\n────────────────")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/screen.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screen: ${png.absolutePath}")
            }
        }
        StandInPhone.shutdown()
    }
}
