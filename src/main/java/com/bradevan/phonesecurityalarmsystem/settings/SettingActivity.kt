package com.bradevan.phonesecurityalarmsystem.settings

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bradevan.phonesecurityalarmsystem.fragments.SettingsFragment

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
    }
}
