/*
 * Room database over users, appointments and messages at schema version 1, exposing one data
 * access object.
 */
package com.example.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [User::class, Appointment::class, Message::class], version = 1, exportSchema = false)
abstract class EnaphDatabase : RoomDatabase() {
    abstract fun enaphDao(): EnaphDao
}
