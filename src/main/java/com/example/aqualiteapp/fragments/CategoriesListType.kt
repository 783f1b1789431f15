/*
 * Keeps the List<Category> element type at runtime so Gson can deserialize category arrays.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.models.Category
import com.google.gson.reflect.TypeToken

class CategoriesListType : TypeToken<List<Category>>()
