/*
 * Holds extension helpers shared by several screens. setupBottomNav wires the tab bar.
 * setupListScreen and ListView.show build the plain list screen used by the leaderboard,
 * notifications and withdraw requests. formatTime renders a Firestore Timestamp for those rows.
 * setupListScreen must run before show, because show relies on the empty view it installs.
 */
package com.solbelio.v3

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

/** The bottom navigation of the leaderboard, store and profile screens: like WalletActivity's, each tab replaces this screen. */
fun Activity.setupBottomNav(nav: BottomNavigationView, current: Int) {
    // The current tab is selected before the listener is attached, so this initial selection does
    // not start any activity.
    nav.selectedItemId = current
    nav.setOnItemSelectedListener { item ->
        val target = when (item.itemId) {
            // Tapping the tab already shown keeps it selected and does nothing else.
            current -> return@setOnItemSelectedListener true
            R.id.nav_home -> MainActivity::class.java
            R.id.nav_wallet -> WalletActivity::class.java
            R.id.nav_leaderboard -> LeaderboardActivity::class.java
            R.id.nav_store -> StoreActivity::class.java
            R.id.nav_profile -> ProfileActivity::class.java
            else -> return@setOnItemSelectedListener false
        }
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
        // copy. finish then removes this screen, and the zero transition makes the swap instant.
        startActivity(Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        overridePendingTransition(0, 0)
        finish()
        true
    }
}

/** Shows the shared list screen (activity_list) with [title]; returns its list. */
fun Activity.setupListScreen(title: String): ListView {
    setContentView(R.layout.activity_list)
    findViewById<TextView>(R.id.tv_list_title).text = title
    findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
    val list = findViewById<ListView>(R.id.list_view)
    // While no adapter is set, ListView shows this view, so it displays the layout's own text
    // until data arrives.
    list.emptyView = findViewById(R.id.tv_empty)
    return list
}

/**
 * Requires the empty view from setupListScreen to be a TextView. Its text changes only once data
 * arrives, so an empty result reads "Nothing here yet".
 */
fun ListView.show(lines: List<String>) {
    (emptyView as TextView).text = "Nothing here yet"
    adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, lines)
}

/**
 * Anything other than a Timestamp, null included, gives "". A Timestamp for 5 March at 14:30
 * formats as "05-03-yyyy 02:30 PM" in the default locale.
 */
fun formatTime(value: Any?): String =
    (value as? Timestamp)?.toDate()?.let { SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault()).format(it) } ?: ""
