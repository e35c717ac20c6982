/*
 * Forwards every message list from the repository's per-user query for the given user's id into
 * the collector, suspending until it completes.
 */
package com.example.ui

import com.example.data.Message
import com.example.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun emitMessagesForUser(flowCollector: FlowCollector<List<Message>>, viewModel: EnaphViewModel, user: User) {
    flowCollector.emitAll(viewModel.repository.getMessagesForUser(user.id))
}
