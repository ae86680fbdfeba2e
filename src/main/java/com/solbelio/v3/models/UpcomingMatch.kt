/*
 * Holds one upcoming match, with a default for every field, and implements Parcelable by hand.
 * writeToParcel writes the fifteen constructor values one by one with writeValue, and CREATOR
 * reads them back with readValue in the same positional order and casts each to its constructor
 * type.
 */
package com.solbelio.v3.models

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp

/** An upcoming match as the game API lists it; Gson fills it, and it travels as the MATCH_DATA extra. */
data class UpcomingMatch(
    val id: String = "",
    val title: String = "",
    val bannerUrl: String? = null,
    val matchTime: Timestamp? = null,
    val status: String? = null,
    val prizePool: Int = 0,
    val perKill: Int = 0,
    val entryFee: Int = 0,
    val matchType: String = "",
    val map: String? = null,
    val totalPlayers: Int = 0,
    val prizes: Map<String, String> = emptyMap(),
    val slotMode: String? = null,
    val entryFeeMultiplier: Int = 0,
    val rules: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match the constructor call in createFromParcel exactly. Values are read
        // back by position, so adding a field to one list but not the other shifts every later
        // cast. That either throws ClassCastException or silently swaps two fields of the same
        // type, such as perKill and entryFee.
        listOf(id, title, bannerUrl, matchTime, status, prizePool, perKill, entryFee, matchType, map,
            totalPlayers, prizes, slotMode, entryFeeMultiplier, rules).forEach { dest.writeValue(it) }
    }

    companion object CREATOR : Parcelable.Creator<UpcomingMatch> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): UpcomingMatch {
            // The class loader lets readValue rebuild Parcelable values such as the Timestamp.
            val next = { source.readValue(UpcomingMatch::class.java.classLoader) }
            return UpcomingMatch(next() as String, next() as String, next() as String?, next() as Timestamp?,
                next() as String?, next() as Int, next() as Int, next() as Int, next() as String, next() as String?,
                next() as Int, next() as Map<String, String>, next() as String?, next() as Int, next() as String?)
        }

        override fun newArray(size: Int) = arrayOfNulls<UpcomingMatch>(size)
    }
}
