/*
 * Runs a two-step confirm flow for an Action. perform checks the action's preconditions and shows
 * a Confirm/Cancel dialog; the positive button calls confirmed. confirmed shows a loading dialog
 * that cannot be cancelled, sends a confirm payload through Petram.api.performAction and observes
 * the response. A response with a completion and a confirm part leads to showConfirmationScreen,
 * then marks the action complete and runs its onActionPerformed callback; any other response shows
 * an error snackbar. Every colour step dereferences Petram.config with !!, so it must be set
 * before perform is called.
 */
package com.dorvetor.petram.models.actions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.lifecycle.ProcessLifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.networking.ActionPerformPayload
import com.dorvetor.petram.networking.ConfirmActionPayload
import com.dorvetor.petram.networking.PerformActionPayload
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.squareup.picasso.Picasso
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * Holds the texts for the confirm prompt: title and subtitle become the dialog title and message,
 * and the two button texts may be null.
 */
class ConfirmAction(val title: String,
                    val subtitle : String?,
                    val confirmMessage: String,
                    val confirmButtonText: String?,
                    val cancelButtonText: String?,
                    val showConfirmScreen: Boolean) {

    /**
     * Ends silently, with no dialog or message, when the action's preconditions fail.
     */
    fun perform(action: Action, context: Context, activity: Activity, view: View) {
        if (!action.preconditionsSatisfied(context, activity, view)) {
            return
        }

        // Null button texts fall back to fixed English labels.
        val confirmText = confirmButtonText ?: "Confirm"
        val cancelText = cancelButtonText ?: "Cancel"

        // The show listener sets both button colours again once the dialog is on screen, both to
        // the theme's secondary colour.
        val dialog = MaterialDialog(activity)
                .also { materialDialog ->
                    materialDialog.setOnShowListener {
                        Petram.config!!.theme.secondaryColor.toColorInt().let { themeColor ->
                            materialDialog.getActionButton(WhichButton.NEGATIVE).setTextColor(themeColor)
                        }

                        Petram.config!!.theme.secondaryColor.toColorInt().let { themeColor ->
                            materialDialog.getActionButton(WhichButton.POSITIVE).setTextColor(themeColor)
                        }
                    }
                }
                .title(null, title)
                .message(null, subtitle)
                .positiveButton(null, confirmText, click = {
                    this.confirmed(context, activity, view, action)
                })
                .negativeButton(null, cancelText)

        // Colours are also applied right after building, before show, so the buttons carry the
        // secondary colour from the start.
        dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Petram.config!!.theme.secondaryColor.toColorInt())
        dialog.getActionButton(WhichButton.NEGATIVE).updateTextColor(Petram.config!!.theme.secondaryColor.toColorInt())

        dialog.show()
    }

    private fun showConfirmationScreen(context: Context, activity: Activity, view: View, action: Action, completion: ConfirmActionCompletion) {
        // When the completion does not ask for a screen, a success snackbar with the completion
        // message is shown instead, and no dialog is built.
        if (!completion.showConfirmScreen) {
            IconSnackBar
                .success(context, completion.message(), activity.resources, view)
                .show()
            return
        }

        val dialog = MaterialDialog(activity)
                .also { materialDialog ->
                    materialDialog.setOnShowListener {
                        // On a white theme the buttons take the secondary color to stay visible
                        if (Petram.config!!.theme.primaryColor == "#ffffff") {
                            val secondaryColor = Petram.config!!.theme.secondaryColor.toColorInt()

                            materialDialog.getActionButton(WhichButton.NEGATIVE).setTextColor(secondaryColor)
                            materialDialog.getActionButton(WhichButton.POSITIVE).setTextColor(secondaryColor)
                        }
                    }
                }
                .customView(R.layout.view_confirm_action_completion, null, false, true)

        // Not null here because customView was given a layout just above.
        val contentView = dialog.getCustomView()!!
        val main = contentView.findViewById<LinearLayout>(R.id.main_layout)
        val label = contentView.findViewById<TextView>(R.id.label_congrats)
        val image = contentView.findViewById<ImageView>(R.id.img_logo)
        val konfetti = contentView.findViewById<KonfettiView>(R.id.viewKonfetti)
        // This button only dismisses the dialog and starts no further action.
        val loginButton = contentView.findViewById<MaterialButton>(R.id.btn_login)
        loginButton.setOnClickListener {
            dialog.dismiss() // Dismiss the dialog when the button is clicked
        }

        // Both the root and the main layout take the primary colour so no other background shows
        // around the content.
        contentView.setBackgroundColor(Petram.config!!.theme.primaryColor.toColorInt())
        main.setBackgroundColor(Petram.config!!.theme.primaryColor.toColorInt())
        label.setText(completion.message(), TextView.BufferType.NORMAL)
        label.setTextColor(Petram.config!!.theme.navigationBarTextColor.toColorInt())

        // A check-circle icon in the secondary colour at 90dp is the default image; when
        // confirmImageUrl is set, Picasso loads that image into the same view and replaces the
        // icon once the load finishes.
        image.setImageDrawable(IconicsDrawable(activity.applicationContext!!).icon(FontAwesome.Icon.faw_check_circle).color(Petram.config!!.theme.secondaryColor.toColorInt()).sizeDp(90))
        if (completion.confirmImageUrl != null) {
            Picasso.get().load(completion.confirmImageUrl?.toString()).into(image)
        }

        // Confetti uses four fixed colours and flies in any direction from 0 to 359 degrees at
        // speed 1 to 3. Each piece fades out over 1250 ms. Pieces start along a line from x -50 to
        // 1050 at y -50, just above the top edge, at 150 pieces per second for 5000 ms.
        konfetti.build()
            .addColors("#fce18a".toColorInt(), "#ff726d".toColorInt(), "#b48def".toColorInt(), "#f4306d".toColorInt())
            .setDirection(0.0, 359.0)
            .setSpeed(1f, 3f)
            .setFadeOutEnabled(true)
            .setTimeToLive(1250L)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(6), Size(4, 6F))
            .setPosition(-50f, 1050f, -50f, -50f)
            .streamFor(150, 5000L)

        dialog.show()
    }

    /**
     * Builds and shows at once a horizontal spinner plus text; null text gives "Confirming".
     * Because it is not cancelable, back presses and outside touches leave it open, so the caller
     * must dismiss the returned dialog.
     */
    private fun showLoadingDialog(activity: Activity, text: String? = null): AlertDialog {
        val linearLayout = LinearLayout(activity)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER
        // This params object is shared by the layout and the progress bar, and a fresh object is
        // made below for the text view.
        var linearLayoutParam: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (linearLayoutParam as LinearLayout.LayoutParams).gravity = Gravity.CENTER
        linearLayout.layoutParams = linearLayoutParam
        val progressBar = ProgressBar(activity)
        progressBar.isIndeterminate = true
        // The right padding leaves a 30px gap between the spinner and the text.
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = linearLayoutParam
        linearLayoutParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayoutParam.gravity = Gravity.CENTER
        val tvText = TextView(activity)
        if (text != null){
            tvText.text = text
        }else{
            tvText.text = "Confirming"
        }
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = linearLayoutParam

        linearLayout.addView(progressBar)
        linearLayout.addView(tvText)

        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setView(linearLayout)
        val dialog = builder.create()
        dialog.show()
        // The window is set to wrap its content, so the dialog shrinks to the spinner and text
        // rather than taking the default dialog width.
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window!!.attributes = layoutParams
        }

        return dialog
    }

    /**
     * Same dialog as showLoadingDialog, but takes a string resource id, which setText resolves;
     * null again gives "Confirming".
     */
    private fun showLoadingDialogRes(activity: Activity, text: Int? = null): AlertDialog {
        val linearLayout = LinearLayout(activity)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setPadding(30, 30, 30, 30)
        linearLayout.gravity = Gravity.CENTER
        var linearLayoutParam: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (linearLayoutParam as LinearLayout.LayoutParams).gravity = Gravity.CENTER
        linearLayout.layoutParams = linearLayoutParam
        val progressBar = ProgressBar(activity)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = linearLayoutParam
        linearLayoutParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayoutParam.gravity = Gravity.CENTER
        val tvText = TextView(activity)
        if (text != null){
            tvText.setText(text)
        }else{
            tvText.text = "Confirming"
        }
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = linearLayoutParam

        linearLayout.addView(progressBar)
        linearLayout.addView(tvText)

        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setView(linearLayout)
        val dialog = builder.create()
        dialog.show()
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window!!.attributes = layoutParams
        }

        return dialog
    }

    /**
     * Runs after the user presses Confirm in the dialog from perform.
     */
    private fun confirmed(context: Context, activity: Activity, view: View, action: Action) {
        val loadingDialog = showLoadingDialog(activity)

        // The request carries only an empty confirm part under the perform section.
        val payload = PerformActionPayload(
            actionPerform = ActionPerformPayload(
                confirm = ConfirmActionPayload()
            )
        )

        // Observed on the process-wide lifecycle, not the activity's, so the result is delivered
        // while the app process is started. The captured context, activity and view are still used
        // for the snackbars and dialog.
        Petram.api.performAction(action, payload).observe(ProcessLifecycleOwner.get()) { response ->
            loadingDialog.dismiss()

            // Both the completion and its confirm part are needed to go on. If either is missing,
            // the server's error detail is shown when present, otherwise a generic message.
            val completion = response.completion
            val confirm = completion?.confirm

            if (completion == null || confirm == null) {
                if (response.error != null) {
                    IconSnackBar
                        .error(context, response.error.detail, activity.resources, view)
                        .show()
                } else {
                    IconSnackBar
                        .error(context, "Something went wrong when performing the action, please try again.", activity.resources, view)
                        .show()
                }
                return@observe
            }

            // Order here: the confirmation screen or snackbar first, then the action is marked
            // complete by completion.actionId, then the action's optional callback runs.
            this.showConfirmationScreen(context, activity, view, action, confirm)
            Petram.actions.complete(context, completion.actionId)

            action.onActionPerformed?.invoke()
        }
    }
}
