/*
 * Maps each incoming user to its role, substituting "CLIENT" when none is available, and forwards
 * it downstream.
 */
package com.example.ui

import com.example.data.User
import kotlinx.coroutines.flow.FlowCollector

internal class RoleCollector(private val downstream: FlowCollector<String>) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        val role = value?.role ?: "CLIENT"
        downstream.emit(role)
    }
}
