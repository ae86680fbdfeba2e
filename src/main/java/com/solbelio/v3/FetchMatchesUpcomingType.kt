package com.solbelio.v3

import com.solbelio.v3.models.UpcomingMatch
import com.google.gson.reflect.TypeToken

// --- Type Definitions for Gson ---

// This tells Gson how to read the JSON list into a List of UpcomingMatch objects
class FetchMatchesUpcomingType : TypeToken<List<UpcomingMatch>>()
