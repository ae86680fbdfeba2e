/*
 * Shows one game card's matches full screen, with the card taken from the GAME_CARD_ID extra. Each
 * bottom-navigation pick maps to a match collection path, builds a MatchesFragment for that card
 * and path, swaps it into the container and retitles the toolbar. On a fresh start the upcoming
 * item is selected in code, which fires that same listener to load the first tab.
 */
package com.solbelio.v3

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.solbelio.v3.databinding.ActivityMatchDetailsBinding

class MatchDetailsActivity : BaseActivity() {

    private lateinit var binding: ActivityMatchDetailsBinding
    private var gameCardId: String? = null
    private var gameCardTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMatchDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Full Screen
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, binding.root)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        gameCardId = intent.getStringExtra("GAME_CARD_ID")
        gameCardTitle = intent.getStringExtra("GAME_CARD_TITLE") ?: "Game"

        // Without a card id no fragment can be built, so the screen closes before any toolbar or
        // navigation setup.
        if (gameCardId == null) {
            Toast.makeText(this, "Error: Game Card ID not found", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        binding.toolbarTitle.text = "MATCHES"
        binding.toolbarSubtitle.text = gameCardTitle
        binding.toolbarSubtitle.visibility = View.VISIBLE

        binding.bottomNavigation.setOnItemSelectedListener { item ->
            val matchCollectionPath: String? = when (item.itemId) {
                R.id.nav_upcoming -> "upcoming_matches"
                R.id.nav_ongoing -> "ongoing_matches"
                R.id.nav_results -> "match_results"
                else -> null
            }

            val newTitle = when (item.itemId) {
                R.id.nav_upcoming -> "UPCOMING MATCHES"
                R.id.nav_ongoing -> "ONGOING MATCHES"
                R.id.nav_results -> "MATCH RESULTS"
                else -> "MATCHES"
            }

            // Unknown item ids load nothing but still return true, so the item shows as selected.
            if (matchCollectionPath != null) {
                // gameCardId!! holds because onCreate already returned when it was null.
                val fragment: Fragment = MatchesFragment.newInstance(gameCardId!!, matchCollectionPath)

                // Update Toolbar Text
                binding.toolbarTitle.text = newTitle
                binding.toolbarSubtitle.text = gameCardTitle
                // Replace drops the previous tab's fragment, so only one fragment sits in the
                // container at a time.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit()
            }
            true
        }

        // On recreation the fragment manager restores the shown fragment itself, and selecting
        // again would replace it with the upcoming tab.
        if (savedInstanceState == null) {
            binding.bottomNavigation.selectedItemId = R.id.nav_upcoming
        }

        AdManager.loadBannerAd(this, binding.bannerAdContainer)


    }
}
