/*
 * The app's only activity: it resumes a saved Caffeine session, then shows the main screen under a
 * MaterialTheme with the view model that viewModels() keeps across configuration changes.
 */
package com.melmetia.noticefix.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import com.melmetia.noticefix.tiles.CaffeineService

class MainActivity : ComponentActivity() {

    private val vm: NoticeFixViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CaffeineService.restoreIfNeeded(this)
        setContent {
            MaterialTheme {
                MainScreen(vm)
            }
        }
    }
}
