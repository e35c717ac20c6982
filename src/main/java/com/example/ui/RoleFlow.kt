/*
 * Exposes a user flow as a cold flow of roles; every collect starts a new upstream collection
 * through RoleCollector.
 */
package com.example.ui

import com.example.data.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RoleFlow(private val upstream: Flow<User?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(RoleCollector(collector))
    }
}
