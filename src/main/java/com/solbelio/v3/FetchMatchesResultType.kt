package com.solbelio.v3

import com.solbelio.v3.models.ResultMatch
import com.google.gson.reflect.TypeToken

// This tells Gson how to read the JSON list into a List of ResultMatch objects
class FetchMatchesResultType : TypeToken<List<ResultMatch>>()
