/*
 * Shows InvoicePendingFragment in the system content container and inflates no layout of its own.
 */
package com.ixtalio.zikaipiao.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtalio.zikaipiao.fragment.InvoicePendingFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment is restored automatically, so adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, InvoicePendingFragment()).commit()
        }
    }
}
