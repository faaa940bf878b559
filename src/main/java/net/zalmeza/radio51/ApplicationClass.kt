package net.zalmeza.radio51

import android.app.Application

import com.onesignal.OneSignal

import net.zalmeza.radio51.log.ReleaseTree

import timber.log.Timber

class ApplicationClass : Application() {

   override fun onCreate() {
        super.onCreate()
        // Planted first in onCreate so that logging from the rest of startup goes through
        // ReleaseTree.
        Timber.plant(ReleaseTree())

        // OneSignal Initialization
         OneSignal.initWithContext(this, "YOUR_ONESIGNAL_APP_ID")
    }
   }
