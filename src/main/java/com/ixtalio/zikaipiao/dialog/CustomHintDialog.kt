/*
 * Shows a one-button message dialog; the listener runs on confirm, and AlertDialog then dismisses
 * itself. Unlike AlertDialogFragment, text sizes come from the theme.
 */
package com.ixtalio.zikaipiao.dialog

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class CustomHintDialog(
    val title: String,
    val text: String,
    val confirmText: String,
    val positiveListener: DialogInterface.OnClickListener
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle(title).setMessage(text).setPositiveButton(confirmText, positiveListener).create()
}
