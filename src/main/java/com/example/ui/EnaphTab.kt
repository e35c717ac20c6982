/*
 * Defines the four navigation tabs, each pairing a visible label and a Material icon with a tag
 * string; declaration order fixes each tab's ordinal and its place in entries.
 */
package com.example.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Healing
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each entry's tag is distinct, so a tab can be identified by that string alone.
 */
enum class EnaphTab(val label: String, val icon: ImageVector, val tag: String) {
    EXPLORE("Explore", Icons.Default.Healing, "tab_explore"),
    APPOINTMENTS("Appointments", Icons.Default.CalendarMonth, "tab_appointments"),
    INBOX("Inbox", Icons.Default.ChatBubbleOutline, "tab_inbox"),
    PROFILE("My Profile", Icons.Default.AccountCircle, "tab_profile")
}
