/*
 * Narrows a therapist list to those matching the search text and the chosen specialty, both
 * checked case-insensitively.
 */
package com.example.ui

import com.example.data.User

private fun filteredTherapists(therapistsList: List<User>, query: String, specialty: String): List<User> {
    // An empty query matches every therapist, because contains("") is always true.
    return therapistsList.filter { therapist ->
        val matchesQuery = therapist.name.contains(query, ignoreCase = true) ||
                           therapist.specialties.contains(query, ignoreCase = true) ||
                           therapist.bio.contains(query, ignoreCase = true)
        // The literal "All" is compared case-sensitively, so specialty "all" still filters on the
        // text "all".
        val matchesSpecialty = specialty == "All" || therapist.specialties.contains(specialty, ignoreCase = true)
        matchesQuery && matchesSpecialty
    }
}
