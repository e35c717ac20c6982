/*
 * Test helper that starts MainActivity under Robolectric, takes the same EnaphViewModel the
 * activity holds, and waits for the seeded accounts. Room runs its work on background threads, so
 * waitUntil alternates real sleeps with advancing the paused main looper. await keeps a collector
 * on a StateFlow, because some flows only fill while they are observed. screen and clickTab walk
 * the Compose semantics tree under the window's decor view to read texts and to fire tab clicks
 * directly.
 */
package com.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.example.ui.EnaphViewModel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity under Robolectric and drives its main looper while Room works on its own threads. */
class Harness {
    /**
     * setup() drives the activity through create, start and resume, so setContent has already run.
     */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The provider returns the instance already in the activity's store, which the activity's own
     * viewModels delegate created.
     */
    val viewModel: EnaphViewModel = ViewModelProvider(activity)[EnaphViewModel::class.java]

    init {
        // A sign-in that runs before the demo seeding has written the accounts finds none.
        await(viewModel.allUsers) { it.size == SEEDED_USERS }
    }

    /** Runs the main looper until [done] holds, for ten seconds at most: the caller's asserts tell what is amiss. */
    fun waitUntil(done: () -> Boolean) {
        // The deadline is ten seconds of real time from now.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The sleep gives Room's threads time to work. idleFor then moves the paused main
            // looper 16 ms forward and runs the posted tasks and frame work that are due.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /** Collects [flow] while waiting for a value that meets [done], as a screen would. */
    fun <T> await(flow: StateFlow<T>, done: (T) -> Boolean = { true }): T {
        // MainScope dispatches on the main thread, so the collector only runs while waitUntil is
        // idling the looper.
        val scope = MainScope()
        scope.launch { flow.collect {} }
        try {
            waitUntil { done(flow.value) }
        } finally {
            // The collector is cancelled in finally, even when done throws.
            scope.cancel()
        }
        // The value is returned even when the wait timed out, so a wrong value shows up in the
        // caller's assert.
        return flow.value
    }

    fun signIn(email: String) {
        viewModel.signIn(email, "password")
        await(viewModel.myProfile) { it?.email == email }
    }

    /**
     * Depth-first search for the first view that is a ViewRootForTest, which is the Compose host
     * view.
     */
    private fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    /**
     * Pre-order traversal: a parent comes before its children, so texts come out in tree order.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * The unmerged tree keeps each Text as its own node. The !! fails at once if no Compose root
     * is found.
     */
    private fun allNodes() = nodes(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)

    /** The texts that the screen shows, top to bottom. */
    fun screen(): List<String> = allNodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    fun clickTab(tag: String) {
        // first throws if no node has the tag. The click action is invoked directly, with no touch
        // events.
        allNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    companion object {
        /**
         * init waits for exactly this count, so a change to the demo seeding must update it.
         */
        const val SEEDED_USERS = 10
    }
}
