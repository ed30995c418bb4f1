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
import androidx.lifecycle.ViewModelProvider
import com.melmetia.noticefix.tiles.CaffeineService

class MainActivity : ComponentActivity() {

    // A factory of this activity's own Application: the default one goes through
    // AndroidViewModelFactory.getInstance, which keeps the first Application it sees in a static,
    // and under Robolectric that is an earlier test's.
    private val vm: NoticeFixViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }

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
