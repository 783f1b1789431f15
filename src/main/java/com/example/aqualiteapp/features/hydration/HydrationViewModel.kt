/*
 * Exposes the repository's hydration status to the UI as a StateFlow, and forwards intake and goal
 * changes to the repository in coroutines tied to this ViewModel's lifetime. The nested Factory
 * supplies the repository, since the ViewModel has no no-argument constructor.
 */
package com.example.aqualiteapp.features.hydration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.aqualiteapp.data.repository.HydrationRepository
import com.example.aqualiteapp.models.HydrationStatus
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HydrationViewModel(private val repository: HydrationRepository) : ViewModel() {
    /**
     * Upstream collection stays alive for 5 seconds after the last collector leaves, so a quick
     * resubscribe reuses it, and HydrationStatus(0, 2500) is emitted until the repository produces
     * its first value.
     */
    val status: StateFlow<HydrationStatus> = repository.status.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HydrationStatus(0, 2500))

    /**
     * The write runs in viewModelScope without being awaited, so it is cancelled if the ViewModel
     * is cleared first.
     */
    fun addWater(ml: Int) {
        viewModelScope.launch { repository.addIntake(ml) }
    }

    fun setGoal(ml: Int) {
        viewModelScope.launch { repository.setGoal(ml) }
    }

    class Factory(private val repository: HydrationRepository) : ViewModelProvider.Factory {
        /**
         * Returns a HydrationViewModel whatever modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = HydrationViewModel(repository) as T
    }
}
