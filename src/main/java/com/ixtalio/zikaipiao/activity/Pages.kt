/*
 * Declares the activities the screens open. Only HideWebViewActivity does any work: it sets its
 * title from a string resource id passed in the "title" extra.
 */
package com.ixtalio.zikaipiao.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class InvoiceRecordActivity : AppCompatActivity()

class SettingActivity : AppCompatActivity()

class AdviceActivity : AppCompatActivity()

class HideWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(intent.getIntExtra("title", 0))
    }
}
