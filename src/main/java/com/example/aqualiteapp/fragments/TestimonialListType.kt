/*
 * Subclassing TypeToken captures List<Testimonial> so Gson can deserialize testimonial lists.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.models.Testimonial
import com.google.gson.reflect.TypeToken

class TestimonialListType : TypeToken<List<Testimonial>>()
