/*
 * Shows a loading screen for one remote page and, when loading fails, swaps the spinner for an
 * error icon, title and snackbar. newInstance stores the page id in the arguments, onCreateView
 * inflates the layout, and onActivityCreated colours the background and the spinner from the
 * theme. handleError is called from outside with an Error once the view exists. Every colour is
 * read from Petram.config, which must be non-null by then or the `!!` throws.
 */
package com.dorvetor.petram.ui.page

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.networking.Error
import com.dorvetor.petram.networking.ErrorType
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.isColorDark
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView

class RemotePageFragment : Fragment() {

    private var viewModel: PageViewModel? = null

    companion object {
        /**
         * Putting the id in the arguments Bundle under "page_id" lets Android restore it when it
         * recreates the fragment, which a constructor parameter would not survive.
         */
        fun newInstance(pageID: String): RemotePageFragment {
            val fragment = RemotePageFragment()
            val args = Bundle()
            args.putString("page_id", pageID)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_remote_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title stays "loading" until handleError replaces it with a title for the error.
        activity?.title = getString(R.string.message_loading)

        // Color.parseColor throws IllegalArgumentException if the theme string is not a colour
        // format it knows, such as "#RRGGBB".
        view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))

        // The background brightness picks the spinner tint: a dark background gets a white spinner
        // so it stays visible, a light one gets the theme's primary colour.
        val isDark = isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        val progressBar = view?.findViewById<ProgressBar>(R.id.progressIndicator)

        if (isDark) {
            progressBar?.indeterminateDrawable?.setColorFilter(
                Color.WHITE,
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        } else {
            progressBar?.indeterminateDrawable?.setColorFilter(
                Color.parseColor(Petram.config!!.theme.primaryColor),
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Hides the spinner and shows the icon view, then picks the title, icon and message from the
     * error type. The `!!` on activity, context and view throws if this runs after the fragment
     * has lost its view or activity.
     */
    fun handleError(error: Error) {
        val iconView = view?.findViewById<IconicsImageView>(R.id.icon)
        val progressBar = view?.findViewById<ProgressBar>(R.id.progressIndicator)
        progressBar?.visibility = View.GONE
        iconView?.visibility = View.VISIBLE
        if (isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))) {
            iconView?.icon
            progressBar?.indeterminateDrawable?.setColorFilter(
                Color.WHITE,
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        } else {
            progressBar?.indeterminateDrawable?.setColorFilter(
                Color.parseColor(Petram.config!!.theme.primaryColor),
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        }
        // Unauthorized shows a lock, NotFound shows a ban sign, and every other type shows a
        // warning triangle with the error's own detail text.
        when (error.type) {
            ErrorType.Unauthorized -> {
                activity?.title = "Unauthorized"
                iconView?.setIcon(
                    IconicsDrawable(
                        activity!!.applicationContext
                    ).icon(
                        FontAwesome.Icon.faw_lock
                    ).color(
                        iconColor()
                    ).sizeDp(64)
                )
                IconSnackBar.error(
                    context!!,
                    "You are not authorized to view this page.",
                    resources, view!!
                ).show()
            }
            ErrorType.NotFound -> {
                activity?.title = "Not Found"
                iconView?.setIcon(
                    IconicsDrawable(
                        activity!!.applicationContext
                    ).icon(
                        FontAwesome.Icon.faw_ban
                    ).color(
                        iconColor()
                    ).sizeDp(64)
                )
                IconSnackBar.error(
                    context!!,
                    "Failed to locate page. Please try again.\"",
                    resources, view!!
                ).show()
            }
            else -> {
                activity?.title = "Error"
                iconView?.setIcon(
                    IconicsDrawable(
                        activity!!.applicationContext
                    ).icon(
                        FontAwesome.Icon.faw_exclamation_triangle
                    ).color(
                        iconColor()
                    ).sizeDp(64)
                )
                // Only this branch shows text from the error, so the snackbar reads whatever
                // detail came with it.
                IconSnackBar.error(
                    context!!,
                    error.detail,
                    resources, view!!
                ).show()
            }
        }
    }

    /**
     * Uses the same dark-background test as the spinner tint, so the error icon and the spinner
     * get the same colour on a given theme.
     */
    private fun iconColor(): Int {
        return if (isColorDark(Color.parseColor(Petram.config!!.theme.appBackgroundColor))) {
            Color.WHITE
        } else {
            Color.parseColor(Petram.config!!.theme.primaryColor)
        }
    }

}
