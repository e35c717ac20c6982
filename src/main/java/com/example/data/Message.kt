/*
 * Room entity for one chat message between two user ids, stamped in epoch milliseconds when
 * created.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Message(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val senderId: Int,
    val receiverId: Int,
    val text: String,
    val timestamp: Long = System.currentTimeMillis()
)
