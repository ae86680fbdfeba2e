// Stand-in for Firestore's ktx accessor in this project (Firebase is not served here).
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.getInstance()
