/*
 * End-to-end Robolectric test that starts the activity, checks the seeded demo data through the
 * view model, and reads each tab's rows from the screen. A second Harness, built after the first
 * one, checks that the account count is still SEEDED_USERS, which shows that seeding runs only
 * once.
 */
package com.example

import com.example.ui.EnaphTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Opens [tab], waits for a row that starts with [row] and prints the screen. */
    private fun Harness.show(tab: String, row: String): List<String> {
        // The tab switch and the flow load finish asynchronously, so show waits until some row
        // starts with the given prefix.
        clickTab(tab)
        waitUntil { screen().any { it.startsWith(row) } }
        println("[$tab]\n" + screen().joinToString("\n"))
        // screen() is read again after the wait. If the wait timed out, the list simply lacks the
        // row and the caller's assert fails.
        return screen()
    }

    @Test
    fun startSeedsOnceAndShowsEachTab() {
        val app = Harness()
        val vm = app.viewModel
        // Only therapist rows end with /h, so this counts the five seeded therapists.
        assertEquals(5, app.show("tab_explore", "Dr. Sarah Jenkins · Anxiety").count { it.endsWith("/h") })
        // Navigation labels are screen texts too, so tab screens also contain these four strings.
        assertTrue(app.screen().containsAll(listOf("Explore", "Appointments", "Inbox", "My Profile")))

        val users = app.await(vm.allUsers) { it.size == Harness.SEEDED_USERS }
        // This compares a list, so the order of allUsers is part of what is checked.
        assertEquals(
            listOf("Dr. Liam O'Connor", "Dr. Sarah Jenkins", "Elena Rostova, MSC", "Michael Chen, LMFT", "Rachel Alabi, LCSW"),
            users.filter { it.role == "THERAPIST" }.map { it.name }
        )
        assertEquals(
            setOf("Victor Kamau CLIENT", "Alice Rivera ADMIN", "Julian Vance SUPER_ADMIN", "Amina Diallo CLIENT", "John Doe CLIENT"),
            users.filter { it.role != "THERAPIST" }.map { "${it.name} ${it.role}" }.toSet()
        )
        val sarah = users.single { it.name == "Dr. Sarah Jenkins" }
        // Other tests depend on id 1 belonging to this therapist and on the seeded appointment and
        // chat that use it.
        assertEquals(1, sarah.id)
        assertEquals("Anxiety, Stress, Burnout, Mood disorders", sarah.specialties)
        assertEquals(12, sarah.experienceYears)

        app.signIn("client@wellness.example")
        val appointment = app.await(vm.clientAppointments) { it.isNotEmpty() }.single()
        // A 120 session with a 24 platform cut is a 20 percent commission, which leaves the
        // therapist 96.
        assertEquals(listOf(120.0, 24.0, 96.0), listOf(appointment.sessionPrice, appointment.platformCut, appointment.therapistEarn))
        assertEquals("Weekly session to work through work-related pressure points.", appointment.problemDescription)
        assertEquals(
            listOf("May 25, 10:00 AM · Dr. Sarah Jenkins · APPROVED"),
            app.show("tab_appointments", "May").filter { it.startsWith("May") }
        )
        // The inbox screen shows three message rows plus the four tab labels, so subtracting the
        // tab count leaves the messages.
        assertEquals(3, app.show("tab_inbox", "Hello Victor").size - EnaphTab.entries.size)
        app.show("tab_profile", "Victor Kamau · CLIENT · client@wellness.example")

        // The second harness gets its own activity and view model.
        val again = Harness()
        again.signIn("sarah@wellness.example")
        assertEquals(Harness.SEEDED_USERS, again.await(again.viewModel.allUsers) { it.isNotEmpty() }.size)
        assertEquals(2, again.await(again.viewModel.therapistAppointments) { it.isNotEmpty() }.size)
        assertEquals(3, again.await(again.viewModel.myMessages) { it.isNotEmpty() }.size)
    }
}
