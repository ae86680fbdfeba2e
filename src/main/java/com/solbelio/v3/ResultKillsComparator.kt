package com.solbelio.v3

import com.solbelio.v3.models.PlayerResultEntry

// Falls back to kills (descending) when the previous comparator ties
class ResultKillsComparator(private val previous: Comparator<Any>) : Comparator<Any> {
    /**
     * Chains onto another comparator and only breaks its ties.
     */
    override fun compare(o1: Any, o2: Any): Int {
        val prevResult = previous.compare(o1, o2)
        if (prevResult != 0) return prevResult
        val killsA = (o1 as PlayerResultEntry).playerKills
        val killsB = (o2 as PlayerResultEntry).playerKills
        // Reversed for descending kills, e.g. 8 before 5; elements must be PlayerResultEntry.
        return compareValues(killsB, killsA)
    }
}
