package com.solbelio.v3

import com.solbelio.v3.models.RankedPlayerResult

// Rank Comparator (Ascending)
class ResultRankComparator : Comparator<Any> {
    /**
     * Throws if an element is not a RankedPlayerResult.
     */
    override fun compare(o1: Any, o2: Any): Int {
        val rankA = (o1 as RankedPlayerResult).rank
        val rankB = (o2 as RankedPlayerResult).rank
        // Lower rank first, e.g. 1 before 3.
        return compareValues(rankA, rankB)
    }
}
