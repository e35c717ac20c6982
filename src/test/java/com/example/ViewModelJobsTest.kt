/*
 * JUnit tests that drive each EnaphViewModel operation and read results back through its
 * StateFlows with Harness.await. JUnit builds a new test instance for each test, so every test
 * gets its own Harness and activity. The tests pin down email and text trimming, the error texts
 * put in AuthState, the commission split made when an appointment is paid, and which accounts
 * admin approval creates.
 */
package com.example

import androidx.lifecycle.ViewModel
import com.example.ui.EnaphViewModel.AuthState
import com.example.ui.EnaphViewModel.CallSession
import com.example.ui.EnaphViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each job through the view model of the started MainActivity, on its real database. */
@RunWith(RobolectricTestRunner::class)
class ViewModelJobsTest {
    private val app = Harness()
    private val vm = app.viewModel

    /**
     * await waits up to ten seconds for the state, and the assert then reports whatever state was
     * reached.
     */
    private fun assertAuth(state: AuthState) = assertEquals(state, app.await(vm.authState) { it == state })

    @Test
    fun signUpSignOutAndSignIn() {
        vm.signUp("Mia Lopez", " Mia@Example.com ", "secret", "THERAPIST")
        val mia = app.await(vm.myProfile) { it?.name == "Mia Lopez" }!!
        assertEquals(listOf("mia@example.com", "THERAPIST", "CBT, Mindfulness, Stress Management"), listOf(mia.email, mia.role, mia.specialties))
        assertAuth(AuthState.Success)
        assertEquals("THERAPIST", app.await(vm.userRole) { it == "THERAPIST" })

        // After sign-out, userRole falls back to CLIENT.
        vm.signOut()
        assertNull(app.await(vm.myProfile) { it == null })
        assertAuth(AuthState.Unauthenticated)
        assertEquals("CLIENT", app.await(vm.userRole))

        // Sign-in applies the same trimming and lowercasing, so the stored lowercase email
        // matches.
        vm.signIn(" MIA@example.com", "secret")
        assertEquals("Mia Lopez", app.await(vm.myProfile) { it != null }!!.name)
        assertAuth(AuthState.Success)
    }

    @Test
    fun signInAndSignUpErrors() {
        app.signIn("client@wellness.example")
        // Each attempt is paired with the error text it must produce. A blank password counts as
        // missing, and an existing email in another case counts as already registered.
        val attempts = listOf(
            { vm.signIn("client@wellness.example", " ") } to "Please fill in all credentials",
            { vm.signIn("client@wellness.example", "wrong") } to "Invalid email or password",
            { vm.signIn("nobody@wellness.example", "password") } to "Invalid email or password",
            { vm.signUp("Victor Again", "Client@Wellness.example", "pw", "CLIENT") } to "This email is already registered",
            { vm.signUp("", "new@wellness.example", "pw", "CLIENT") } to "All fields are mandatory"
        )
        for ((attempt, message) in attempts) {
            // resetAuthError sets the state back to Unauthenticated even while a user is signed
            // in, so one attempt's Error cannot satisfy the next attempt's wait.
            vm.resetAuthError()
            assertEquals(AuthState.Unauthenticated, vm.authState.value)
            attempt()
            assertAuth(AuthState.Error(message))
        }
        // A failed attempt leaves the signed-in user as it was.
        assertEquals("Victor Kamau", vm.myProfile.value!!.name)
        assertEquals(Harness.SEEDED_USERS, app.await(vm.allUsers) { it.isNotEmpty() }.size)
    }

    @Test
    fun toggleRoleAndUpdateProfile() {
        app.signIn("client@wellness.example")
        vm.toggleRole()
        assertEquals("THERAPIST", app.await(vm.userRole) { it == "THERAPIST" })
        vm.toggleRole()
        assertEquals("CLIENT", app.await(vm.userRole) { it == "CLIENT" })

        // The profile update changes name, bio, specialties and rate, and the email stays as it
        // was.
        vm.updateMyProfile("Victor K.", "Working on balance.", "Coaching, CBT", 60.0)
        val me = app.await(vm.myProfile) { it?.name == "Victor K." }!!
        assertEquals(listOf("Working on balance.", "Coaching, CBT", 60.0, "client@wellness.example"), listOf(me.bio, me.specialties, me.hourlyRate, me.email))
    }

    @Test
    fun exploreBySearchAndSpecialty() {
        fun assertShown(vararg names: String) =
            assertEquals(names.toList(), app.await(vm.filteredTherapists) { list -> list.map { it.name }.sorted() == names.toList() }.map { it.name }.sorted())
        // Search is case-insensitive and matches names and bios.
        vm.setSearchQuery("sarah")
        assertShown("Dr. Sarah Jenkins")
        vm.setSearchQuery("SOMATIC") // in Liam's bio only
        assertShown("Dr. Liam O'Connor")
        // The query is cleared first because search and specialty filter apply together.
        vm.setSearchQuery("")
        vm.setSpecialtyFilter("trauma")
        assertShown("Michael Chen, LMFT", "Rachel Alabi, LCSW")
        // A specialty matches a whole comma-separated entry, not a part of one.
        vm.setSpecialtyFilter("Mood")
        assertShown()
        // All turns the specialty filter off, so all five therapists return.
        vm.setSpecialtyFilter("All")
        assertShown("Dr. Liam O'Connor", "Dr. Sarah Jenkins", "Elena Rostova, MSC", "Michael Chen, LMFT", "Rachel Alabi, LCSW")
    }

    @Test
    fun requestRespondPayAndCancelAppointments() {
        app.signIn("client@wellness.example")
        // The therapist picked here has an hourly rate of 95, which becomes the session price
        // below.
        val michael = app.await(vm.filteredTherapists) { it.size == 5 }.single { it.name.startsWith("Michael") }
        vm.requestAppointment(michael, "Jun 1, 09:00 AM", "Sleep trouble")
        vm.requestAppointment(michael, "Jun 8, 09:00 AM", "Follow-up")
        // The list is newest first: the two new requests come before the seeded appointment, so
        // the first element is the later request.
        val (second, first) = app.await(vm.clientAppointments) { it.size == 3 }
        assertEquals(listOf("PENDING", 95.0, "Sleep trouble", "Victor Kamau"), listOf(first.status, first.sessionPrice, first.problemDescription, first.clientName))

        vm.respondToAppointment(first.id, true)
        vm.respondToAppointment(second.id, false)
        // The wait checks order as well: the declined later request comes first, the approved
        // earlier one second.
        app.await(vm.clientAppointments) { list -> list.take(2).map { it.status } == listOf("DECLINED", "APPROVED") }

        vm.payForAppointment(first.id, "CARD")
        val paid = app.await(vm.clientAppointments) { it[1].isPaid }[1]
        // With the default 20 percent commission, 95 splits into 19 for the platform and 76 for
        // the therapist.
        assertEquals(listOf("CARD", 19.0, 76.0), listOf(paid.paymentMethod, paid.platformCut, paid.therapistEarn))

        vm.cancelAppointment(second.id)
        // Cancelling removes the row, which leaves the approved request and seeded appointment 1.
        assertEquals(listOf(first.id, 1), app.await(vm.clientAppointments) { it.size == 2 }.map { it.id })

        app.signIn("michael@wellness.example")
        // The declined request was cancelled, so this therapist sees only the approved
        // appointment.
        assertEquals(listOf(first.id), app.await(vm.therapistAppointments) { it.isNotEmpty() }.map { it.id })
    }

    @Test
    fun inboxChatAndSend() {
        app.signIn("client@wellness.example")
        // The seeded inbox has three messages, and the newest is first.
        val inbox = app.await(vm.myMessages) { it.size == 3 }
        assertTrue(inbox.first().text.startsWith("That is perfect!")) // newest first

        vm.selectActiveChatUser(1)
        // A text that is blank after trimming is not sent. The second text is stored trimmed.
        vm.sendDirectMessage(1, "   ")
        vm.sendDirectMessage(1, "  See you Monday.  ")
        val chat = app.await(vm.activeChatMessages) { list -> list.any { it.text == "See you Monday." } }
        // The sender ids alternate between therapist 1 and the signed-in client, whose id is 6.
        assertEquals(listOf(1, 6, 1, 6), chat.map { it.senderId }) // oldest first, both directions
        assertEquals("See you Monday.", chat.last().text)
        assertEquals(1, chat.last().receiverId)
        // The inbox is newest first and the chat oldest first, so equality with the reversed chat
        // shows that the inbox holds exactly this conversation.
        assertEquals(chat.reversed(), app.await(vm.myMessages) { it.size == 4 })

        vm.selectActiveChatUser(2)
        // The client has no messages with user 2, so the active chat becomes empty.
        assertEquals(emptyList<Any>(), app.await(vm.activeChatMessages) { it.isEmpty() })
        assertEquals(Harness.SEEDED_USERS, app.await(vm.allUsers) { it.isNotEmpty() }.size)
    }

    @Test
    fun startAndEndCall() {
        // The call session is held in memory and needs no sign-in.
        vm.startCallSession(1, true, "Victor Kamau", "Dr. Sarah Jenkins", 120.0)
        assertEquals(CallSession(1, true, "Victor Kamau", "Dr. Sarah Jenkins", 120.0), vm.activeCallSession.value)
        vm.endActiveCallSession()
        assertNull(vm.activeCallSession.value)
    }

    @Test
    fun administration() {
        app.signIn("client@wellness.example")
        // At a 10 percent commission, a 120 session splits into 12 and 108. The seeded split of 24
        // and 96 is replaced when the appointment is paid, so payment uses the commission in force
        // at that moment.
        vm.updateCommission(10)
        vm.payForAppointment(1, "PAYPAL")
        val paid = app.await(vm.clientAppointments) { it.singleOrNull()?.platformCut == 12.0 }.single()
        assertEquals(108.0, paid.therapistEarn, 0.0)

        // Name and email are trimmed, and the email is lowercased. The account can sign in with
        // the given password right away.
        vm.provisionTherapistCustom(" Dr. Nora Fields ", "Nora@Clinic.example ", "secret", "Grief, CBT", "MSW, NYU", 130.0)
        vm.setSpecialtyFilter("Grief")
        val nora = app.await(vm.filteredTherapists) { it.isNotEmpty() }.single()
        assertEquals(listOf("Dr. Nora Fields", "nora@clinic.example", "MSW, NYU", 130.0), listOf(nora.name, nora.email, nora.education, nora.hourlyRate))
        vm.signIn("nora@clinic.example", "secret")
        assertEquals("THERAPIST", app.await(vm.userRole) { it == "THERAPIST" })

        // The three pending entries come from the view model's own list, which changes
        // synchronously, so no await is needed.
        val (amanda, gregory, esther) = vm.pendingTherapists.value
        vm.approveTherapist(amanda)
        vm.rejectTherapist(gregory)
        assertEquals(listOf(esther), vm.pendingTherapists.value)
        // Nora and Amanda are the only new accounts: the rejected applicant got none.
        assertEquals(Harness.SEEDED_USERS + 2, app.await(vm.allUsers) { list -> list.any { it.name == "Dr. Amanda Cole" } }.size)
        app.signIn("dramandacole@mail.example")
        val approved = vm.myProfile.value!!
        // The approved entry becomes the new account's education field, and the account is a
        // therapist.
        assertEquals(listOf("Dr. Amanda Cole", "THERAPIST", amanda), listOf(approved.name, approved.role, approved.education))
    }

    @Test
    fun factoryRefusesOtherViewModels() {
        class Other : ViewModel()
        // The factory throws IllegalArgumentException for any class other than EnaphViewModel,
        // even when it is given the real repository.
        assertThrows(IllegalArgumentException::class.java) { EnaphViewModelFactory(vm.repository).create(Other::class.java) }
    }
}
