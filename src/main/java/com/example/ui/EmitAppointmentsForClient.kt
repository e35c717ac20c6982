/*
 * Forwards every appointment list from the repository's client query for the given user's id into
 * the collector, suspending until that flow completes.
 */
package com.example.ui

import com.example.data.Appointment
import com.example.data.User
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun emitAppointmentsForClient(flowCollector: FlowCollector<List<Appointment>>, viewModel: EnaphViewModel, user: User) {
    flowCollector.emitAll(viewModel.repository.getAppointmentsForClient(user.id))
}
