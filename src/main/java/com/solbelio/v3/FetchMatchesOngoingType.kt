package com.solbelio.v3

import com.solbelio.v3.models.OngoingMatch
import com.google.gson.reflect.TypeToken

// This tells Gson how to read the JSON list into a List of OngoingMatch objects
class FetchMatchesOngoingType : TypeToken<List<OngoingMatch>>()
