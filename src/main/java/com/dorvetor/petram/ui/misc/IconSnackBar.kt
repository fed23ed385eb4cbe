/*
 * Builds Material Snackbars that show an icon before their message. The two build overloads take
 * either a literal string or a string resource id. Each creates the Snackbar, puts the icon to the
 * left of its text with padding taken from a design dimension, and allows up to five lines. The
 * error and success helpers make a 24dp red warning triangle or a green check icon, pass it to
 * build, and set the duration to 5000 ms.
 */
package com.dorvetor.petram.ui.misc

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.dorvetor.petram.R
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

class IconSnackBar {
    companion object {
        fun build(icon: Drawable, resources: Resources, view: View, text: String, length: Int): Snackbar {
            // Nothing is shown here; the caller must call show() on the returned Snackbar.
            val snackbar = Snackbar.make(view, text, length)

            // Text in SnackBar is inflated into R.id.snackbar_text
            val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            // Intrinsic bounds are used, so the icon is drawn at the size set on the drawable,
            // which is 24dp for the helpers below.
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            textView.compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.design_snackbar_padding_horizontal)
            // Lets longer messages wrap onto as many as five lines before they are cut off.
            textView.maxLines = 5

            return snackbar
        }

        /**
         * Works like the String overload, except that Snackbar.make resolves the text from this
         * resource id.
         */
        fun build(icon: Drawable, resources: Resources, view: View, text: Int, length: Int): Snackbar {
            val snackbar = Snackbar.make(view, text, length)

            // Text in SnackBar is inflated into R.id.snackbar_text
            val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            textView.compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.design_snackbar_padding_horizontal)
            textView.maxLines = 5

            return snackbar
        }

        fun error(context: Context, message: String, resources: Resources, view: View): Snackbar {
            val icon = IconicsDrawable(context, FontAwesome.Icon.faw_exclamation_triangle).sizeDp(24).color(Color.RED)
            // LENGTH_LONG is only the starting value; the apply block replaces it with 5000, which
            // Snackbar treats as milliseconds.
            return this.build(icon, resources, view, message, Snackbar.LENGTH_LONG).apply { duration = 5000 }
        }

        fun error(context: Context, resId: Int, resources: Resources, view: View): Snackbar {
            val icon = IconicsDrawable(context, FontAwesome.Icon.faw_exclamation_triangle).sizeDp(24).color(Color.RED)
            return this.build(icon, resources, view, resId, Snackbar.LENGTH_LONG).apply { duration = 5000 }
        }

        fun success(context: Context, message: String, resources: Resources, view: View): Snackbar {
            val icon = IconicsDrawable(context, FontAwesome.Icon.faw_check).sizeDp(24).color(Color.GREEN)
            // LENGTH_INDEFINITE is passed to build, but the apply block then sets 5000 ms, so this
            // Snackbar also dismisses itself.
            return this.build(icon, resources, view, message, Snackbar.LENGTH_INDEFINITE).apply { duration = 5000 }
        }

        fun success(context: Context, resId: Int, resources: Resources, view: View): Snackbar {
            val icon = IconicsDrawable(context, FontAwesome.Icon.faw_check).sizeDp(24).color(Color.GREEN)
            return this.build(icon, resources, view, resId, Snackbar.LENGTH_INDEFINITE).apply { duration = 5000 }
        }


    }
}
