/*
 * Holds the process Context; reading it before App.onCreate assigns it throws.
 */
package com.ixtalio.zikaipiao.utils

import android.content.Context

object ZError {
    lateinit var context: Context
}
