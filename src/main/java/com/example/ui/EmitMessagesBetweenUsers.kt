/*
 * Forwards every message list between two users into the collector, passing the pair's first id
 * and then its second id to the repository.
 */
package com.example.ui

import com.example.data.Message
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun emitMessagesBetweenUsers(flowCollector: FlowCollector<List<Message>>, viewModel: EnaphViewModel, userIds: Pair<Int, Int>) {
    flowCollector.emitAll(viewModel.repository.getMessagesBetweenUsers(userIds.first, userIds.second))
}
