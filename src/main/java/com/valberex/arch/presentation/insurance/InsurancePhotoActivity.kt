/*
 * Adds the photo fragment to its container only on first creation. After a recreation the fragment
 * manager restores the existing fragment, and the savedInstanceState check keeps that fragment and
 * its state instead of replacing it with a fresh one.
 */
package com.valberex.arch.presentation.insurance

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valberex.matebike.R

/**
 * Hosts the three photo slots of the insurance application.
 */
class InsurancePhotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_photo)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.photo_fragment_container, InsurancePostPhotosFragment.newInstance())
                .commit()
        }
    }
}
