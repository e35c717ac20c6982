/*
 * Holds the screen state for sign-in, profiles, therapist search, appointments, messaging, calls
 * and admin tools, and forwards writes to EnaphRepository inside viewModelScope coroutines.
 * Database-backed data arrives as repository flows turned into StateFlows with stateIn, mostly
 * derived from myProfile, so changing the signed-in user re-targets the appointment and message
 * queries. The commission rate, pending applicants, chat partner, call session and search filters
 * live only in MutableStateFlows here and are lost when the view model is destroyed. Actions that
 * need the current user read myProfile.value and do nothing while it is null.
 */
package com.example.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.Appointment
import com.example.data.EnaphRepository
import com.example.data.Message
import com.example.data.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class EnaphViewModel(internal val repository: EnaphRepository) : ViewModel() {

    /**
     * Sign-in and sign-up move this state from Loading to either Success or Error; Error carries
     * the text shown to the user, and resetAuthError returns it to Unauthenticated.
     */
    sealed interface AuthState {
        object Unauthenticated : AuthState
        object Loading : AuthState
        object Success : AuthState
        data class Error(val message: String) : AuthState
    }

    // Initialize/Seed Mock Data
    init {
        // Seeding runs in its own coroutine, so flows below may first emit before the seed rows
        // exist and then update once they are written.
        viewModelScope.launch {
            repository.seedMockDataIfEmpty()
        }
    }

    // Reactive flows from repository
    private val _authState = MutableStateFlow<AuthState>(AuthState.Unauthenticated)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * Null until the repository emits a profile; because of WhileSubscribed(5000), upstream
     * collection stops five seconds after the last collector leaves, and value keeps the last
     * profile seen.
     */
    val myProfile: StateFlow<User?> = repository.myProfileFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Falls back to "CLIENT" both before any profile arrives and when the profile is null.
     */
    val userRole: StateFlow<String> = myProfile.map { it?.role ?: "CLIENT" }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "CLIENT")

    // Authentication
    fun resetAuthError() {
        // Clears a shown Error (or a Success) so the auth screen can be used again.
        _authState.value = AuthState.Unauthenticated
    }

    /**
     * Blank fields fail before any repository call, and the email is trimmed and lowercased so it
     * matches the form signUp stores; the password is compared exactly as typed.
     */
    fun signIn(email: String, password: String) {
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            if (email.isBlank() || password.isBlank()) {
                _authState.value = AuthState.Error("Please fill in all credentials")
                return@launch
            }

            val user = repository.getUserByEmail(email.trim().lowercase())
            if (user == null || user.password != password) {
                _authState.value = AuthState.Error("Invalid email or password")
            } else {
                // Clearing every isMe flag before setting it on this user keeps a previously
                // signed-in account from staying flagged as current.
                repository.clearAllIsMe()
                repository.updateUser(user.copy(isMe = true))
                _authState.value = AuthState.Success
            }
        }
    }

    /**
     * Role is taken as given; only "THERAPIST", "ADMIN" and "SUPER_ADMIN" change the defaults
     * below, and any other value gets the client defaults.
     */
    fun signUp(name: String, email: String, password: String, role: String) {
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            if (name.isBlank() || email.isBlank() || password.isBlank() || role.isBlank()) {
                _authState.value = AuthState.Error("All fields are mandatory")
                return@launch
            }

            // A duplicate check on the normalized email stops a second account with the same
            // address, and nothing is inserted in that case.
            val existing = repository.getUserByEmail(email.trim().lowercase())
            if (existing != null) {
                _authState.value = AuthState.Error("This email is already registered")
                return@launch
            }

            // Therapists start with three specialties, a 95.0 rate and a 5.0 rating; every other
            // role starts with empty specialties and zero rate and rating.
            val defaultBio = when (role) {
                "THERAPIST" -> "Licensed clinical teletherapy professional."
                "ADMIN" -> "System administrator."
                "SUPER_ADMIN" -> "Super administrator."
                else -> "Looking to understand anxiety triggers and build healthier habits."
            }
            val specialties = if (role == "THERAPIST") "CBT, Mindfulness, Stress Management" else ""
            val rate = if (role == "THERAPIST") 95.0 else 0.0
            val rating = if (role == "THERAPIST") 5.0 else 0.0

            val newUser = User(
                name = name.trim(),
                role = role,
                email = email.trim().lowercase(),
                password = password,
                specialties = specialties,
                bio = defaultBio,
                hourlyRate = rate,
                rating = rating,
                isMe = true // Set as current logged-in user!
            )
            // Same order as signIn: clear the old current-user flag, then insert the new user
            // already marked isMe.
            repository.clearAllIsMe()
            repository.insertUser(newUser)
            _authState.value = AuthState.Success
        }
    }

    /**
     * Only the current-user flag and auth state are reset; the chat partner, call session and
     * search filters keep their values.
     */
    fun signOut() {
        viewModelScope.launch {
            repository.clearAllIsMe()
            _authState.value = AuthState.Unauthenticated
        }
    }

    // Swaps the current user between the client and therapist roles
    fun toggleRole() {
        viewModelScope.launch {
            val me = myProfile.value ?: return@launch
            // Any role other than "CLIENT" (including the admin roles) turns into "CLIENT", and
            // "CLIENT" turns into "THERAPIST".
            val nextRole = if (me.role == "CLIENT") "THERAPIST" else "CLIENT"
            repository.updateUser(me.copy(role = nextRole))
        }
    }

    /**
     * Writes all four fields at once over the cached profile, so callers must pass the unchanged
     * values too; other fields are copied from myProfile.value.
     */
    fun updateMyProfile(name: String, bio: String, specialties: String, rate: Double) {
        viewModelScope.launch {
            val me = myProfile.value ?: return@launch
            repository.updateUser(
                me.copy(
                    name = name,
                    bio = bio,
                    specialties = specialties,
                    hourlyRate = rate
                )
            )
        }
    }

    // Therapists Filter State
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedSpecialty = MutableStateFlow("All")
    val selectedSpecialty: StateFlow<String> = _selectedSpecialty.asStateFlow()

    /**
     * Re-filters whenever the therapist list, the query or the specialty changes; a blank query
     * and "All" together return every therapist.
     */
    val filteredTherapists: StateFlow<List<User>> = combine(
        repository.therapists,
        _searchQuery,
        _selectedSpecialty
    ) { therapists, query, specialty ->
        therapists.filter { therapist ->
            val matchesQuery = query.isBlank() || 
                therapist.name.contains(query, ignoreCase = true) || 
                therapist.bio.contains(query, ignoreCase = true)
            
            // Specialties are a comma-separated string; for "CBT, Mindfulness" the split and trim
            // give ["CBT", "Mindfulness"], so selecting "mindfulness" matches because the
            // comparison ignores case.
            val matchesSpecialty = specialty == "All" || 
                therapist.specialties.split(",").map { it.trim() }.any { it.equals(specialty, ignoreCase = true) }
            
            matchesQuery && matchesSpecialty
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setSpecialtyFilter(specialty: String) {
        _selectedSpecialty.value = specialty
    }

    // Appointments of the current user
    val clientAppointments: StateFlow<List<Appointment>> = myProfile
        .filterNotNull()
        .flatMapLatest { me ->
            repository.getAppointmentsForClient(me.id)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Like clientAppointments and myMessages, this waits for a non-null profile, and flatMapLatest
     * cancels the previous query and starts one for the new id whenever myProfile emits again.
     */
    val therapistAppointments: StateFlow<List<Appointment>> = myProfile
        .filterNotNull()
        .flatMapLatest { me ->
            repository.getAppointmentsForTherapist(me.id)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Messages flow
    val myMessages: StateFlow<List<Message>> = myProfile
        .filterNotNull()
        .flatMapLatest { me ->
            repository.getMessagesForUser(me.id)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allUsers: StateFlow<List<User>> = repository.allUsers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Selected recipient ID for chat window
    private val _activeChatTherapistId = MutableStateFlow<Int?>(null)
    val activeChatTherapistId: StateFlow<Int?> = _activeChatTherapistId.asStateFlow()

    /**
     * Emits nothing until both a profile and a chat partner are set; a change to either cancels
     * the old conversation query and opens one for the new pair.
     */
    val activeChatMessages: StateFlow<List<Message>> = combine(
        myProfile.filterNotNull(),
        _activeChatTherapistId.filterNotNull()
    ) { me, thId ->
        Pair(me.id, thId)
    }.flatMapLatest { (meId, thId) ->
        repository.getMessagesBetweenUsers(meId, thId)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Active call session triggers
    data class CallSession(
        val appointmentId: Int,
        val isVideo: Boolean,
        val participantName: String,
        val therapistName: String,
        val hourlyRate: Double
    )

    /**
     * Null means no call is in progress; a non-null session carries everything the call screen
     * shows, including the rate.
     */
    private val _activeCallSession = MutableStateFlow<CallSession?>(null)
    val activeCallSession: StateFlow<CallSession?> = _activeCallSession.asStateFlow()

    // Platform commission in percent
    private val _platformCommission = MutableStateFlow(20)
    /**
     * Whole percent, starting at 20; payForAppointment divides it by 100 when a payment is made.
     */
    val platformCommission: StateFlow<Int> = _platformCommission.asStateFlow()

    // Dynamic Pending Therapist Requests for Admin approval
    private val _pendingTherapists = MutableStateFlow(
        listOf(
            "Dr. Amanda Cole, Psy.D. (Yale University) - CBT Applicant",
            "Gregory House, MD (Diagnostic Psych) - Clinical Applicant",
            "Esther Williams, LCSW (Family Trauma Expert) - NYU Applicant"
        )
    )
    /**
     * An in-memory list of display strings; approveTherapist and rejectTherapist remove entries by
     * exact string match.
     */
    val pendingTherapists: StateFlow<List<String>> = _pendingTherapists.asStateFlow()

    // Operations
    fun selectActiveChatUser(userId: Int?) {
        // Passing null stops new chat queries, but activeChatMessages keeps its last list because
        // null ids are filtered out.
        _activeChatTherapistId.value = userId
    }

    fun startCallSession(
        appointmentId: Int,
        isVideo: Boolean,
        participantName: String,
        therapistName: String,
        hourlyRate: Double
    ) {
        // Replaces any session already active; only endActiveCallSession sets it back to null.
        _activeCallSession.value = CallSession(
            appointmentId, isVideo, participantName, therapistName, hourlyRate
        )
    }

    fun endActiveCallSession() {
        _activeCallSession.value = null
    }

    // Simulations
    fun requestAppointment(therapist: User, dateTime: String, reason: String) {
        // New requests always start as "PENDING" and unpaid, with the price fixed at the
        // therapist's hourly rate at booking time.
        viewModelScope.launch {
            val me = myProfile.value ?: return@launch
            repository.insertAppointment(
                Appointment(
                    clientId = me.id,
                    therapistId = therapist.id,
                    therapistName = therapist.name,
                    clientName = me.name,
                    dateTime = dateTime,
                    status = "PENDING",
                    sessionPrice = therapist.hourlyRate,
                    problemDescription = reason,
                    isPaid = false
                )
            )
        }
    }

    fun payForAppointment(appointmentId: Int, paymentMethod: String) {
        viewModelScope.launch {
            // first() takes a single snapshot of all appointments; an unknown id returns without
            // any update.
            val appointments = repository.allAppointments.first()
            val apt = appointments.find { it.id == appointmentId } ?: return@launch
            
            val price = apt.sessionPrice
            // The commission is taken at payment time, not booking time; with a 95.0 price and 20
            // percent, 0.2 gives a 19.0 platform cut and 76.0 for the therapist.
            val commissionRate = _platformCommission.value / 100.0
            val commission = price * commissionRate
            val earnings = price - commission

            repository.updateAppointment(
                apt.copy(
                    isPaid = true,
                    paymentMethod = paymentMethod,
                    platformCut = commission,
                    therapistEarn = earnings
                )
            )
        }
    }

    /**
     * Sets "APPROVED" or "DECLINED" whatever the current status is, after the same snapshot lookup
     * as payForAppointment.
     */
    fun respondToAppointment(appointmentId: Int, accept: Boolean) {
        viewModelScope.launch {
            val appointments = repository.allAppointments.first()
            val apt = appointments.find { it.id == appointmentId } ?: return@launch
            repository.updateAppointment(
                apt.copy(status = if (accept) "APPROVED" else "DECLINED")
            )
        }
    }

    /**
     * Cancelling deletes the appointment row instead of recording a status, so it disappears from
     * both client and therapist lists.
     */
    fun cancelAppointment(appointmentId: Int) {
        viewModelScope.launch {
            repository.deleteAppointment(appointmentId)
        }
    }

    fun sendDirectMessage(recipientId: Int, text: String) {
        // Whitespace-only text is rejected before a coroutine starts, and the stored text is the
        // trimmed version.
        if (text.trim().isEmpty()) return
        viewModelScope.launch {
            val me = myProfile.value ?: return@launch
            repository.insertMessage(
                Message(
                    senderId = me.id,
                    receiverId = recipientId,
                    text = text.trim()
                )
            )
        }
    }

    // SUPER ADMIN Operations
    fun updateCommission(newPercentage: Int) {
        // Stored as given, with no range check; it affects only payments made afterwards.
        _platformCommission.value = newPercentage
    }

    fun provisionTherapistCustom(
        name: String,
        email: String,
        pass: String,
        specialties: String,
        education: String,
        rate: Double
    ) {
        // Unlike signUp, the new therapist is not marked isMe, so the admin stays the current
        // user; experience is fixed at 9 years.
        viewModelScope.launch {
            repository.insertUser(
                User(
                    name = name.trim(),
                    role = "THERAPIST",
                    email = email.trim().lowercase(),
                    password = pass,
                    specialties = specialties,
                    education = education,
                    experienceYears = 9,
                    hourlyRate = rate,
                    rating = 5.0,
                    isAvailable = true,
                    bio = "Vetted clinical professional registered directly by platform operations admin."
                )
            )
        }
    }

    /**
     * Removes the entry from the pending list first, then derives a user from the same string,
     * which is also stored as education.
     */
    fun approveTherapist(fullNameAndTitle: String) {
        viewModelScope.launch {
            // Remove from mock pending list
            _pendingTherapists.value = _pendingTherapists.value.filter { it != fullNameAndTitle }
            
            // Register them in the main database
            val name = fullNameAndTitle.split(",")[0].split(" (")[0]
            // The name is the text before the first comma and before any " ("; for "Dr. A. Bee, X
            // (Y) - Z" that is "Dr. A. Bee", and dropping spaces and dots after lowercasing gives
            // the local part "drabee".
            val email = name.lowercase().replace(" ", "").replace(".", "") + "@mail.example"
            
            repository.insertUser(
                User(
                    name = name,
                    role = "THERAPIST",
                    email = email,
                    password = "password",
                    specialties = "Mindfulness, Cognitive Behavioral Therapy",
                    education = fullNameAndTitle,
                    experienceYears = 8,
                    hourlyRate = 110.0,
                    rating = 5.0,
                    bio = "Newly approved therapist on e-naph platform. Passionate about resilience."
                )
            )
        }
    }

    fun rejectTherapist(fullNameAndTitle: String) {
        // Only drops the entry from the pending list; nothing is written to the repository.
        _pendingTherapists.value = _pendingTherapists.value.filter { it != fullNameAndTitle }
    }
}
