/*
 * A store screen with a bottom-nav tab bar and a TabLayout. Each selected tab replaces the
 * fragment in store_container, and the first tab is shown on a fresh start.
 */
package com.solbelio.v3

import android.os.Bundle
import com.solbelio.v3.fragments.FFStoreFragment
import com.solbelio.v3.fragments.MembershipFragment
import com.solbelio.v3.fragments.TopUpFragment
import com.google.android.material.tabs.TabLayout

/** The store: items, memberships and top-ups, one tab each. */
class StoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
        setupBottomNav(findViewById(R.id.bottom_navigation), R.id.nav_store)

        findViewById<TabLayout>(R.id.store_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // On recreation the fragment manager restores the last fragment, so the first tab is added
        // only when there is no saved state.
        if (savedInstanceState == null) showTab(0)
    }

    private fun showTab(position: Int) {
        // Position 0 is the store items and 1 is memberships; any other position falls through to
        // top-up.
        val fragment = when (position) {
            0 -> FFStoreFragment()
            1 -> MembershipFragment()
            else -> TopUpFragment()
        }
        // replace drops the previous tab's fragment, so only one store fragment is attached at a
        // time.
        supportFragmentManager.beginTransaction().replace(R.id.store_container, fragment).commit()
    }
}
