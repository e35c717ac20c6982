/*
 * Shows one list of text rows per bottom-navigation tab, fed by the EnaphViewModel that the
 * activity creates over a Room-backed repository. Tab choice lives in saveable Compose state, and
 * each recomposition collects only the view model flows that the chosen tab needs, then maps their
 * items to strings. The profile flow is always collected, so that state stays current whatever tab
 * is open. Rows sit in a plain scrolling Column, and the Harness reads their texts back from the
 * semantics tree.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.room.Room
import com.example.data.EnaphDatabase
import com.example.data.EnaphRepository
import com.example.ui.EnaphTab
import com.example.ui.EnaphViewModel
import com.example.ui.EnaphViewModelFactory

class MainActivity : ComponentActivity() {
    /**
     * The lambda runs on the first read of viewModel, and Room builds the database object while it
     * makes the factory. The factory's create is used only when the activity's view model store
     * holds no EnaphViewModel yet, so a view model that survives recreation is reused.
     */
    private val viewModel: EnaphViewModel by viewModels {
        EnaphViewModelFactory(EnaphRepository(Room.databaseBuilder(applicationContext, EnaphDatabase::class.java, "enaph_database").build().enaphDao()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // rememberSaveable keeps the chosen tab across activity recreation, and an enum
                // value can go into the saved bundle. Explore is shown on a first start.
                var selectedTab by rememberSaveable { mutableStateOf(EnaphTab.EXPLORE) }
                Scaffold(bottomBar = {
                    NavigationBar {
                        // Bar order follows the declaration order of EnaphTab.entries. The testTag
                        // on each item is the handle that Harness.clickTab looks up.
                        EnaphTab.entries.forEach { tab ->
                            NavigationBarItem(
                                selected = tab == selectedTab,
                                onClick = { selectedTab = tab },
                                icon = { Icon(tab.icon, contentDescription = null) },
                                label = { Text(tab.label) },
                                modifier = Modifier.testTag(tab.tag)
                            )
                        }
                    }
                }) { padding ->
                    // Collecting myProfile keeps it current for the view model's calls that read it.
                    val me by viewModel.myProfile.collectAsState()
                    // Only the exact string THERAPIST switches to the therapist view; every other
                    // role sees client appointments.
                    val isTherapist = viewModel.userRole.collectAsState().value == "THERAPIST"
                    // The when covers every EnaphTab value, so a new tab does not compile until it
                    // gets a branch here.
                    val rows = when (selectedTab) {
                        EnaphTab.EXPLORE -> viewModel.filteredTherapists.collectAsState().value
                            .map { "${it.name} · ${it.specialties} · ${it.hourlyRate}/h" }
                        // A therapist sees the client's name in each row, and a client sees the
                        // therapist's name, in the form dateTime · name · status.
                        EnaphTab.APPOINTMENTS ->
                            (if (isTherapist) viewModel.therapistAppointments else viewModel.clientAppointments)
                                .collectAsState().value
                                .map { "${it.dateTime} · ${if (isTherapist) it.clientName else it.therapistName} · ${it.status}" }
                        EnaphTab.INBOX -> viewModel.myMessages.collectAsState().value.map { it.text }
                        // listOfNotNull gives an empty list while no one is signed in, so the
                        // profile tab then shows no rows.
                        EnaphTab.PROFILE -> listOfNotNull(me).map { "${it.name} · ${it.role} · ${it.email}" }
                    }
                    // The Column composes every row at once; verticalScroll only makes long lists
                    // reachable.
                    Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
                        rows.forEach { Text(it) }
                    }
                }
            }
        }
    }
}
