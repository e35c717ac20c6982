/*
 * Room entity for one booked session between a client and a therapist, also storing both names,
 * payment state and the price split into platform and therapist shares.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Appointment(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val clientId: Int,
    val therapistId: Int,
    val dateTime: String,
    val status: String,
    val problemDescription: String = "",
    val clientName: String = "",
    val therapistName: String = "",
    val isPaid: Boolean = false,
    val paymentMethod: String = "",
    val sessionPrice: Double = 0.0,
    val platformCut: Double = 0.0,
    val therapistEarn: Double = 0.0
)
