package com.solbelio.v3.models

/** A team of a DUO/SQUAD match with its members. */
data class Team(val teamName: String = "", val members: List<Participant> = emptyList())
