/*
 * Loads the settings screen from an XML preference resource in onCreate and then hooks a change
 * listener onto the secret-password EditTextPreference. The listener accepts a new value only when
 * its text is exactly six characters long and shows a toast in both cases.
 */
package com.bradevan.phonesecurityalarmsystem.fragments

import android.os.Bundle
import android.widget.Toast

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.bradevan.phonesecurityalarmsystem.R
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
        passcodeValidation()
    }

    /**
     * Left empty because the preferences are already added in onCreate.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }
    private fun passcodeValidation() {
        val etPswPref = preferenceScreen.findPreference<EditTextPreference>(SharedPrefUtil.SECRET_PASSWORD_PREF)
        if (etPswPref == null) {
            LogUtil.d("dave_log","SettingsFragment: passcodeValidation: etPsw_Pref is null.")
            return
        }
        etPswPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue.toString().length == 6) {
                Toast.makeText(activity, "Password set successfully", Toast.LENGTH_LONG).show()
                return@OnPreferenceChangeListener true
            }
            Toast.makeText(
                activity, "Your PIN must be 6 characters long",
                Toast.LENGTH_LONG
            ).show()
            // Returning false rejects the change, so the stored password keeps its earlier value.
            false
        }
    }
}
