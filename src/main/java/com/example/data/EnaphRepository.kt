/*
 * Wraps a single data-access object and passes each read and write straight to it, with no caching
 * or mapping of its own. The only state it holds is that object and four stream properties taken
 * from it once, when the repository is built. The one method with real logic checks whether any
 * user exists and, only when none does, inserts a fixed set of linked users, appointments and
 * messages. Those seed rows point at each other by numeric id, so the order of the inserts
 * matters.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Every method below except the seeding one is a one-line pass-through, so any change in behaviour
 * has to be made in the data-access object.
 */
class EnaphRepository(private val dao: EnaphDao) {

    /**
     * These four properties are read from the data-access object once, at construction, so every
     * access returns the same stream object rather than starting a new query.
     */
    val allUsers: Flow<List<User>> = dao.getAllUsers()
    val therapists: Flow<List<User>> = dao.getTherapists()
    val myProfileFlow: Flow<User?> = dao.getMyProfileFlow()
    val allAppointments: Flow<List<Appointment>> = dao.getAllAppointments()

    /**
     * Unlike the properties above, each of these calls asks the data-access object for a new
     * stream bound to the ids given, so callers that switch ids must call again.
     */
    fun getAppointmentsForClient(clientId: Int): Flow<List<Appointment>> = dao.getAppointmentsForClient(clientId)
    fun getAppointmentsForTherapist(therapistId: Int): Flow<List<Appointment>> = dao.getAppointmentsForTherapist(therapistId)
    fun getMessagesBetweenUsers(userAId: Int, userBId: Int): Flow<List<Message>> = dao.getMessagesBetweenUsers(userAId, userBId)
    fun getMessagesForUser(userId: Int): Flow<List<Message>> = dao.getMessagesForUser(userId)

    /**
     * These return null when no row matches, so callers must handle the missing case.
     */
    suspend fun getMyProfile(): User? = dao.getMyProfile()
    suspend fun getUserById(id: Int): User? = dao.getUserById(id)
    suspend fun getUserByEmail(email: String): User? = dao.getUserByEmail(email)

    /**
     * This is a plain suspend pass-through and returns nothing; it must be called from a coroutine
     * like the other writes.
     */
    suspend fun clearAllIsMe() {
        dao.clearAllIsMe()
    }

    /**
     * The Long returned is the data-access object's insert result, which the seeding code below
     * narrows with toInt() and uses as a row id.
     */
    suspend fun insertUser(user: User): Long = dao.insertUser(user)
    suspend fun updateUser(user: User) {
        dao.updateUser(user)
    }

    suspend fun insertAppointment(appointment: Appointment): Long = dao.insertAppointment(appointment)
    suspend fun updateAppointment(appointment: Appointment) {
        dao.updateAppointment(appointment)
    }
    /**
     * Deletion goes by id alone, so the caller needs only the appointment's id, not the whole
     * object.
     */
    suspend fun deleteAppointment(id: Int) {
        dao.deleteAppointmentById(id)
    }

    suspend fun insertMessage(message: Message): Long = dao.insertMessage(message)

    /**
     * All inserts here are separate suspend calls made one after another. If any call throws
     * partway through, the rows already written stay, and the next run sees a non-empty user list
     * and seeds nothing more.
     */
    suspend fun seedMockDataIfEmpty() {
        // first() suspends until the stream gives one list and then stops collecting. A single
        // existing user of any role is enough to skip all seeding.
        val currentUsers = dao.getAllUsers().first()
        if (currentUsers.isEmpty()) {
            // 1. Seed default Therapists (5 different profiles)
            val therapistSeeds = listOf(
                User(
                    name = "Dr. Sarah Jenkins",
                    role = "THERAPIST",
                    email = "sarah@wellness.example",
                    password = "password",
                    avatarId = 1,
                    specialties = "Anxiety, Stress, Burnout, Mood disorders",
                    bio = "Dedicated to helping people discover inner resilience in high-pressure environments, using supportive cognitive strategies.",
                    education = "Ph.D. in Clinical Psychology, Yale University",
                    experienceYears = 12,
                    hourlyRate = 120.0,
                    rating = 4.9,
                    isAvailable = true
                ),
                User(
                    name = "Michael Chen, LMFT",
                    role = "THERAPIST",
                    email = "michael@wellness.example",
                    password = "password",
                    avatarId = 2,
                    specialties = "Relationships, Trauma, Family communication",
                    bio = "Compassionate systemic therapist specializing in partner counseling, communication breakthroughs, and childhood trauma healing.",
                    education = "M.S. in Marriage and Family Counseling, UC Berkeley",
                    experienceYears = 8,
                    hourlyRate = 95.0,
                    rating = 4.8,
                    isAvailable = true
                ),
                User(
                    name = "Rachel Alabi, LCSW",
                    role = "THERAPIST",
                    email = "rachel@wellness.example",
                    password = "password",
                    avatarId = 3,
                    specialties = "CBT, Self-Esteem, Trauma, Identity issues",
                    bio = "Working collaboratively with clients to rebuild self-compassion and clear boundaries. Empathy is the foundation of change.",
                    education = "Master of Social Work, Columbia University",
                    experienceYears = 6,
                    hourlyRate = 100.0,
                    rating = 4.7,
                    isAvailable = true
                ),
                User(
                    name = "Dr. Liam O'Connor",
                    role = "THERAPIST",
                    email = "liam@wellness.example",
                    password = "password",
                    avatarId = 4,
                    specialties = "Depression, OCD, ADHD management, Mood issues",
                    bio = "Integrating somatic mindfulness and evidence-based clinical psychology for deeply supportive and highly personalized care.",
                    education = "Psy.D. in Clinical Psychology, Harvard University",
                    experienceYears = 15,
                    hourlyRate = 150.0,
                    rating = 5.0,
                    isAvailable = true
                ),
                User(
                    name = "Elena Rostova, MSC",
                    role = "THERAPIST",
                    email = "elena@wellness.example",
                    password = "password",
                    avatarId = 5,
                    specialties = "Career alignment, Workplace Imposter Syndrome, Stress",
                    bio = "Transformational career-psychologist focusing on proactive stress mitigation, chronic career burnout, and navigating organizational transitions.",
                    education = "M.A. in Psychology & Counseling, Boston University",
                    experienceYears = 7,
                    hourlyRate = 110.0,
                    rating = 4.6,
                    isAvailable = true
                )
            )
            // Therapists are inserted first and in list order. The appointments and messages below
            // use the literal id 1 for Dr. Sarah Jenkins, which only matches if she is the first
            // row written and ids start at 1.
            therapistSeeds.forEach { dao.insertUser(it) }

            // 2. Seed default CLIENT user
            val clientMe = User(
                name = "Victor Kamau",
                role = "CLIENT",
                email = "client@wellness.example",
                password = "password",
                avatarId = 6,
                isMe = false,
                bio = "Looking to understand anxiety triggers and build healthier habits for career management."
            )
            // The returned row id is kept so that the approved appointment and all three messages
            // can point at this client. This user is still written with isMe = false.
            val myId = dao.insertUser(clientMe).toInt()

            // 3. Seed ADMIN Account
            val systemAdmin = User(
                name = "Alice Rivera",
                role = "ADMIN",
                email = "admin@wellness.example",
                password = "password",
                avatarId = 4,
                isMe = false,
                bio = "Applet Platform Operations Administrator",
            )
            // The admin's returned id is dropped because no later seed refers to this account.
            dao.insertUser(systemAdmin)

            // 4. Seed SUPER_ADMIN Account
            val superAdmin = User(
                name = "Julian Vance",
                role = "SUPER_ADMIN",
                email = "superadmin@wellness.example",
                password = "password",
                avatarId = 1,
                isMe = false,
                bio = "Super Systems Administrator",
            )
            // As with the admin, nothing below uses this account's id.
            dao.insertUser(superAdmin)

            // 5. Seed other Clients
            val dummyClient1 = User(
                name = "Amina Diallo",
                role = "CLIENT",
                email = "amina@wellness.example",
                password = "password",
                avatarId = 2,
                bio = "Seeking guidance through a major career pivot and coping with performance anxiety."
            )
            // This id links the pending appointment below to this client.
            val client1Id = dao.insertUser(dummyClient1).toInt()

            val dummyClient2 = User(
                name = "John Doe",
                role = "CLIENT",
                email = "john@wellness.example",
                password = "password",
                avatarId = 4,
                bio = "Struggling with post-breakup loneliness and building self-reliance."
            )
            // No seed below refers to this client, so it has no appointments or messages.
            dao.insertUser(dummyClient2)

            // 6. Seed sample Appointments
            val defaultTherapistId = 1 // Dr. Sarah Jenkins
            
            // The therapist earns the session price less the platform cut: 120.0 − 24.0 = 96.0, the
            // 20% commission. The names are copied in as text, so they must match the seeded users by
            // hand.
            val appointment = Appointment(
                clientId = myId,
                therapistId = defaultTherapistId,
                dateTime = "May 25, 10:00 AM",
                status = "APPROVED",
                problemDescription = "Weekly session to work through work-related pressure points.",
                clientName = "Victor Kamau",
                therapistName = "Dr. Sarah Jenkins",
                paymentMethod = "PAYPAL",
                sessionPrice = 120.0,
                platformCut = 24.0,
                therapistEarn = 96.0
            )
            // The insert result is ignored. The appointment is linked by the client and therapist
            // ids it already carries.
            dao.insertAppointment(appointment)

            // Only the session price is set here. The payment, cut and earning fields keep their
            // defaults for a pending request.
            val pendingAppointment = Appointment(
                clientId = client1Id,
                therapistId = defaultTherapistId,
                dateTime = "May 26, 03:00 PM",
                status = "PENDING",
                problemDescription = "Hi, I have been dealing with heavy panic attacks recently and would love to start therapy.",
                clientName = "Amina Diallo",
                therapistName = "Dr. Sarah Jenkins",
                sessionPrice = 120.0
            )
            // At this point the seed holds two appointments, both with therapist id 1: one
            // approved for the first client and one pending for this one.
            dao.insertAppointment(pendingAppointment)

            // 7. Seed sample Messages
            val msgSeeds = listOf(
                Message(
                    senderId = defaultTherapistId,
                    receiverId = myId,
                    text = "Hello Victor, looking forward to working together. Let me know if you have any questions before our first session.",
                    timestamp = System.currentTimeMillis() - 86400000 // 1 day ago
                ),
                Message(
                    senderId = myId,
                    receiverId = defaultTherapistId,
                    text = "Thank you, Dr. Sarah. I am preparing some notes on what triggers my anxiety. See you on Monday!",
                    timestamp = System.currentTimeMillis() - 72000000 // 20 hours ago
                ),
                Message(
                    senderId = defaultTherapistId,
                    receiverId = myId,
                    text = "That is perfect! Notes are always a great baseline. Don't worry, we will take things at your own comfortable pace.",
                    timestamp = System.currentTimeMillis() - 36000000 // 10 hours ago
                )
            )
            // The messages go in list order, oldest first. Each timestamp is taken when its
            // element is built, so the current time is read three times and the offsets stay
            // apart. For example, with a current time of 100,000,000 ms the stamps are 14,000,000,
            // then 28,000,000, then 64,000,000.
            msgSeeds.forEach { dao.insertMessage(it) }
        }
    }
}
