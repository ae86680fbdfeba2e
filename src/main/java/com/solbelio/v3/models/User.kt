/*
 * Firestore-mapped user record; empty defaults give Firestore the no-argument constructor it needs
 * to deserialize it.
 */
package com.solbelio.v3.models

import com.google.firebase.firestore.PropertyName

data class User(
    val uid: String = "",
    val name: String = "",
    @get:PropertyName("profileImageUrl")
    @set:PropertyName("profileImageUrl")
    var profileImageUrl: String = "",
    val mobile: String = ""
)
