// Stand-in for Firebase's ktx entry point in this project (Firebase is not served here).
package com.google.firebase.ktx

object Firebase
