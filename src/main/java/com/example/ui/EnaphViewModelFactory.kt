/*
 * Creates the screen's view model around the single repository handed to this factory.
 */
package com.example.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.data.EnaphRepository

class EnaphViewModelFactory(private val repository: EnaphRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts ViewModel or any supertype of EnaphViewModel; any
        // unrelated class falls through to the exception.
        if (modelClass.isAssignableFrom(EnaphViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EnaphViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
