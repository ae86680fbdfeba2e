/*
 * Sorts PlayerResultEntry items by playerWinnings, highest first; elements of any other type throw
 * ClassCastException.
 */
package com.solbelio.v3

import com.solbelio.v3.models.PlayerResultEntry

// Winnings Comparator (Descending)
class ResultWinningsComparator : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        val winA = (o1 as PlayerResultEntry).playerWinnings
        val winB = (o2 as PlayerResultEntry).playerWinnings
        // Swapped argument order, so 500 sorts before 200.
        return compareValues(winB, winA)
    }
}
