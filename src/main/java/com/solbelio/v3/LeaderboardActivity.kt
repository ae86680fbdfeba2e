/*
 * Shows up to 100 users from the users collection, ordered by totalWonCoins with the highest
 * first, on the shared list screen. This is a bottom-navigation tab, so its back button is hidden.
 * If the query fails, nothing is added and the list keeps the layout's empty text.
 */
package com.solbelio.v3

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

/** Users ranked by the coins they have won, with their kills and matches played. */
class LeaderboardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = setupListScreen("Leaderboard")
        findViewById<View>(R.id.btn_back).visibility = View.GONE
        val nav = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav.visibility = View.VISIBLE
        setupBottomNav(nav, R.id.nav_leaderboard)

        // Rank is the index plus one. A user named Ana with 500 won, 12 kills and 30 matches gives
        // "#1  Ana\nWon 500 · Kills 12 · Matches 30". A missing name becomes empty and a missing
        // count becomes 0.
        FirebaseFirestore.getInstance().collection("users")
            .orderBy("totalWonCoins", Query.Direction.DESCENDING).limit(100).get()
            .addOnSuccessListener { docs ->
                list.show(docs.mapIndexed { i, d ->
                    "#${i + 1}  ${d.getString("name") ?: ""}\nWon ${d.getLong("totalWonCoins") ?: 0} · Kills ${d.getLong("totalKills") ?: 0} · Matches ${d.getLong("totalMatchPlayed") ?: 0}"
                })
            }
    }
}
