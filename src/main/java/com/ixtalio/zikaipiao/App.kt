/*
 * Publishes the application context through ZError.context when the process starts.
 */
package com.ixtalio.zikaipiao

import android.app.Application
import com.ixtalio.zikaipiao.utils.ZError

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ZError.context = this
    }
}
