package com.example.ui

import com.example.data.User

// Pairs the current user's id with the id of the chat partner.
private fun activeChatUserIds(me: User, otherId: Int): Pair<Int, Int> {
    // Order is fixed: first is me.id, second otherId; equal ids are kept as is.
    return Pair(me.id, otherId)
}
