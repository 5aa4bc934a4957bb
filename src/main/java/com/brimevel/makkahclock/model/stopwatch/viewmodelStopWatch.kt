/*
 * Gives the UI stopwatch records as LiveData and passes insert, update and delete calls straight
 * to a rep built from the application. Because it is an AndroidViewModel, the repository and list
 * survive configuration changes.
 */
package com.brimevel.makkahclock.model.stopwatch

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.brimevel.makkahclock.model.database.stopwatch_data

class viewmodelStopWatch(application: Application): AndroidViewModel(application) {

    private val repo = rep(application)

        /**
         * This is the repository's own LiveData object, read once at construction.
         */
        val listLiveData: LiveData<List<stopwatch_data>> = repo.listLiveDataStoptWatch

        fun insertStoptData(data:stopwatch_data){
            repo.insertStoptData(data)
        }
        fun updateStoptData(data:stopwatch_data){
            repo.updateStoptData(data)
        }
    fun deleteStoptData(data:stopwatch_data){
        repo.deleteStoptData(data)
    }
}
