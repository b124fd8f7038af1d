package com.bradevan.phonesecurityalarmsystem.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bradevan.phonesecurityalarmsystem.fragments.ActionsFragment

class ChooseActionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, ActionsFragment()).commit()
    }
}
