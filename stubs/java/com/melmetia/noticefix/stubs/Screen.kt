/*
 * Stands in for the user's finger and eyes on the phone's screen, for PhoneRun and the tests: tap a
 * text or an icon's label and type into a text field (scrolling a list to it first), let the app settle (main looper idle and no stand-in shell
 * command running for a while), and read the text of every window, dialogs too.
 */
package com.melmetia.noticefix.stubs

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.robolectric.Shadows.shadowOf

/** Taps the element that shows text, or whose content description (an icon button's label) it is. */
fun ComposeTestRule.tap(text: String) = find(hasText(text) or hasContentDescription(text)).performClick()

/** Types value into the text field that shows field, as its placeholder or its text. */
fun ComposeTestRule.type(field: String, value: String) =
    find(hasSetTextAction() and hasText(field)).performTextReplacement(value)

private fun ComposeTestRule.find(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    if (onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
        val lists = onAllNodes(hasScrollToNodeAction())
        lists.fetchSemanticsNodes().indices
            .firstOrNull { runCatching { lists[it].performScrollToNode(matcher) }.isSuccess }
    }
    val node = onAllNodes(matcher).onFirst()
    runCatching { node.performScrollTo() }
    return node
}

/**
 * The app's background work (shell commands on Dispatchers.IO) reports back through the paused main
 * looper: settled once, for 5 rounds in a row, nothing was posted to it and no stand-in shell
 * command (a child process of this JVM) was running.
 */
fun ComposeTestRule.settle(timeoutMillis: Long = 30_000) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + timeoutMillis
    var quiet = 0
    while (quiet < 5 && System.currentTimeMillis() < end) {
        val busy = !looper.isIdle || ProcessHandle.current().children().findAny().isPresent
        quiet = if (busy) 0 else quiet + 1
        looper.idle()
        waitForIdle()
        Thread.sleep(50)
    }
}

/**
 * One line a text; a clickable element's texts in [brackets], with "(selected)" after a selected
 * one; each further window (a dialog) under a rule.
 */
fun ComposeTestRule.screenText(): String = buildString {
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEachIndexed { index, root ->
        if (index > 0) appendLine("──── window ${index + 1} ────")
        walk(root)
    }
}

private fun StringBuilder.walk(node: SemanticsNode) {
    val clickable = SemanticsActions.OnClick in node.config
    val all = if (clickable) allTexts(node) else emptyList()
    if (all.isNotEmpty()) {
        val selected = node.config.getOrNull(SemanticsProperties.Selected) == true
        appendLine(all.joinToString(" ", "[", "]") + if (selected) " (selected)" else "")
    } else {
        texts(node).forEach { appendLine(it) }
        node.children.forEach { walk(it) }
    }
}

private fun allTexts(node: SemanticsNode): List<String> = texts(node) + node.children.flatMap { allTexts(it) }

private fun texts(node: SemanticsNode): List<String> = with(node.config) {
    getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text)
}.filter { it.isNotBlank() }
