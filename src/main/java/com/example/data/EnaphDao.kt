/*
 * Room data-access interface for the User, Appointment and Message tables. List queries return
 * Flows that emit again whenever their table changes, while single lookups and writes are suspend
 * calls. The local account is whichever User row has isMe set, and clearAllIsMe resets that flag
 * on every row so another row can be marked.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface EnaphDao {

    @Query("SELECT * FROM User ORDER BY id ASC")
    fun getAllUsers(): Flow<List<User>>

    /**
     * Matches the role text exactly, so a row stored with different casing is not returned.
     */
    @Query("SELECT * FROM User WHERE role = 'therapist'")
    fun getTherapists(): Flow<List<User>>

    @Query("SELECT * FROM User WHERE id = :id LIMIT 1")
    suspend fun getUserById(id: Int): User?

    @Query("SELECT * FROM User WHERE email = :email LIMIT 1")
    suspend fun getUserByEmail(email: String): User?

    @Query("SELECT * FROM User WHERE isMe = 1 LIMIT 1")
    fun getMyProfileFlow(): Flow<User?>

    /**
     * Returns null when no row is flagged; if several rows are flagged, LIMIT 1 without ORDER BY
     * returns any one of them.
     */
    @Query("SELECT * FROM User WHERE isMe = 1 LIMIT 1")
    suspend fun getMyProfile(): User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: User): Long

    /**
     * Matches by primary key and changes nothing if no row has that id.
     */
    @Update
    suspend fun updateUser(user: User)

    @Query("UPDATE User SET isMe = 0")
    suspend fun clearAllIsMe()

    // Appointments
    @Query("SELECT * FROM Appointment ORDER BY dateTime DESC")
    fun getAllAppointments(): Flow<List<Appointment>>

    /**
     * dateTime is a String, so DESC sorts it as text and puts the newest first only if the stored
     * format sorts in time order.
     */
    @Query("SELECT * FROM Appointment WHERE clientId = :clientId ORDER BY dateTime DESC")
    fun getAppointmentsForClient(clientId: Int): Flow<List<Appointment>>

    @Query("SELECT * FROM Appointment WHERE therapistId = :therapistId ORDER BY dateTime DESC")
    fun getAppointmentsForTherapist(therapistId: Int): Flow<List<Appointment>>

    /**
     * REPLACE deletes and re-inserts a row with the same id, while id 0 lets Room generate a new
     * key, which is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppointment(appointment: Appointment): Long

    @Update
    suspend fun updateAppointment(appointment: Appointment)

    @Query("DELETE FROM Appointment WHERE id = :id")
    suspend fun deleteAppointmentById(id: Int)

    // Messages
    @Query("SELECT * FROM Message WHERE senderId = :userId OR receiverId = :userId ORDER BY timestamp ASC")
    fun getMessagesForUser(userId: Int): Flow<List<Message>>

    /**
     * Returns both directions of one conversation in send order, and swapping the two ids gives
     * the same result.
     */
    @Query("SELECT * FROM Message WHERE (senderId = :userAId AND receiverId = :userBId) OR (senderId = :userBId AND receiverId = :userAId) ORDER BY timestamp ASC")
    fun getMessagesBetweenUsers(userAId: Int, userBId: Int): Flow<List<Message>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: Message): Long
}
