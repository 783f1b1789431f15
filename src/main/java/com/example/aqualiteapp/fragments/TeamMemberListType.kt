/*
 * Subclassing TypeToken captures List<TeamMember> so Gson can deserialize team lists.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.models.TeamMember
import com.google.gson.reflect.TypeToken

class TeamMemberListType : TypeToken<List<TeamMember>>()
