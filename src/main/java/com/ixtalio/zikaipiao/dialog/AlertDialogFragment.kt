/*
 * Shows a two-button alert whose texts, listeners and styling come from the constructor. Text
 * sizes and the positive button background are applied in onStart because AlertDialog creates its
 * views only once it is shown, which the super call has done by then.
 */
package com.ixtalio.zikaipiao.dialog

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class AlertDialogFragment(
    val text: String,
    val title: String,
    val positiveText: String,
    val negativeText: String,
    val titleSize: Float,
    val textSize: Float,
    val positiveListener: DialogInterface.OnClickListener,
    val negativeListener: DialogInterface.OnClickListener,
    val positiveBackground: Drawable?
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle(title).setMessage(text)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener).create()

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        // textSize is set in scaled pixels; the safe call skips a view the theme does not provide.
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.textSize = titleSize
        dialog.findViewById<TextView>(android.R.id.message)?.textSize = textSize
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).background = positiveBackground
    }
}
