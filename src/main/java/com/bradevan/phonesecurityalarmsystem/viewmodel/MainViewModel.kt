/*
 * Defines an Android view model that keeps the Application but adds no state.
 */
package com.bradevan.phonesecurityalarmsystem.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class MainViewModel(app: Application) : AndroidViewModel(app) {
}
