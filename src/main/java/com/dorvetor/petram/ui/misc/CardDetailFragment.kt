/*
 * Shows one card's details in a vertical list and lets the user share the card's image. The card
 * arrives as a JSON string in the arguments. It is parsed with Gson in onActivityCreated, then
 * handed to the view model, the list adapter and the activity's share button. Sharing needs
 * write-storage permission: if it is missing, a request is made, and EasyPermissions later runs
 * the annotated callback, which shares the card kept in the view model. The image is saved to the
 * media store and its URI is sent in an ACTION_SEND chooser.
 */
package com.dorvetor.petram.ui.misc

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.CardDetailAdapter
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.mikepenz.iconics.view.IconicsButton
import com.vmadalin.easypermissions.EasyPermissions
import com.vmadalin.easypermissions.annotations.AfterPermissionGranted
import java.io.ByteArrayOutputStream

private const val REQUEST_CODE_STORAGE_PERMISSION = 124

class CardDetailFragment : Fragment() {

    private lateinit var viewModel: CardDetailViewModel
    /**
     * Kept so shareCard can mark it as shared before tracking; null when no attribution was
     * passed.
     */
    private var attribution: Attribution? = null

    companion object {
        /**
         * The card travels as its JSON string. The attribution key is only written when non-null,
         * so reading it back yields null otherwise.
         */
        fun newInstance(cardData: String, attribution: Attribution?): CardDetailFragment {
            val fragment = CardDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("card", cardData)
            attribution?.let { bundle.putSerializable("attribution", attribution) }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The anonymous TypeToken subclass keeps T's full type at runtime, which reified T allows, so
     * generic target types parse correctly.
     */
    private inline fun <reified T> Gson.fromJson(json: String) =
            fromJson<T>(json, object : TypeToken<T>() {}.type)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_card_detail, container, false)
    }

    /**
     * Runs after onCreateView, so the view exists for inflateCard's view!! lookups. A missing card
     * argument makes the String cast throw, and Petram.config must already be set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val cardData: String = arguments?.getSerializable("card") as String
        val card: Card = Gson().fromJson<Card>(cardData)
        val attribution: Attribution? = arguments?.getSerializable("attribution") as Attribution?
        inflateCard(card, attribution)
        this.attribution = attribution
        // The share button belongs to the host activity, not to this fragment's layout; if it is
        // absent, no share action is wired.
        activity?.findViewById<IconicsButton>(R.id.shareButton)?.let {
            it.setTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))
            it.setOnClickListener {
                shareCard(card)

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions match the request code and invoke the
        // @AfterPermissionGranted method once the permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun inflateCard(card: Card, attribution: Attribution?) {
        // The card is stored here so onStoragePermissionsGranted can still reach it after the
        // permission dialog returns.
        viewModel = ViewModelProviders.of(this).get(CardDetailViewModel::class.java)
        viewModel.card = card
        viewModel.attribution = attribution
        activity?.title = card.name
        view?.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        val adapter = CardDetailAdapter(card, attribution, context, activity)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.listView).adapter = adapter
    }

    private fun hasStoragePermission() =
            EasyPermissions.hasPermissions(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Invoked by EasyPermissions after the grant; does nothing if no card was stored.
     */
    @AfterPermissionGranted(REQUEST_CODE_STORAGE_PERMISSION)
    private fun onStoragePermissionsGranted() {
        viewModel.card?.let {
            shareCard(it)
        }
    }

    private fun shareCard(card: Card) {
        // Without permission, sharing stops here and resumes through onStoragePermissionsGranted
        // only if the user grants it.
        if (!hasStoragePermission()) {
            return EasyPermissions.requestPermissions(this, "This app needs access to your storage to save your modified picture on gallery.",
                    REQUEST_CODE_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        val shareIntent = Intent()
        // The bitmap arrives through a callback. A null bitmap or a failed media-store insert both
        // fall through to the error toast.
        card.image(requireContext()) {
            it?.let { bmp -> getImageUri(card, requireActivity(), bmp) }?.let { bmpUri ->
                shareIntent.action = Intent.ACTION_SEND;
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.type = "image/jpeg";
                // Mutates the attribution this fragment holds, so later shares also carry the
                // SHARED subtype; with no attribution nothing is set.
                attribution?.subType = "SHARED"
                Petram.analytics.track(AnalyticEvent.cardActioned(requireContext(), card, attribution))
                startActivity(Intent.createChooser(shareIntent, "Share card"))
            } ?: run {
                Toast.makeText(requireContext(), "Failed to share, please try again.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getImageUri(card: Card, activity: FragmentActivity, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        // Stores the bitmap with the card name as title and returns a URI string, or null on
        // failure, which becomes a null Uri here.
        val path = MediaStore.Images.Media.insertImage(activity.contentResolver, inImage, card.name, null)
        return path?.let { Uri.parse(it) }
    }

}
