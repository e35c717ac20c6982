/*
 * Room entity for both clients and therapists, told apart by the role text. Therapist profile
 * fields carry defaults, and isMe marks the device's own account.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class User(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val role: String,
    val email: String = "",
    val password: String = "",
    val avatarId: Int = 1,
    val isMe: Boolean = false, // Marks the local user's own profile
    val specialties: String = "",
    val bio: String = "",
    val education: String = "",
    val experienceYears: Int = 5,
    val hourlyRate: Double = 80.0,
    val rating: Double = 4.8,
    val isAvailable: Boolean = true
)
