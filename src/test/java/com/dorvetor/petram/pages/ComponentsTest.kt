/*
 * Checks each page component type as rendered on the launched home page, or on a page opened
 * through the router. It covers carousel, markdown read-more, HTML, links, images, phone, video,
 * onboarding, menus, sections and files, plus how an asset's image URL is built. Rows are found by
 * component item class through rowOf or by text through rowWith, and started(home) reads what the
 * home activity started. Every test but the last boots the host first; the last only calls
 * Asset.assetURL and needs no host.
 */
package com.dorvetor.petram.pages

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.activities.OnboardingActivity
import com.dorvetor.petram.models.Asset
import com.dorvetor.petram.models.AssetDetails
import com.dorvetor.petram.models.AssetDimensions
import com.dorvetor.petram.rowAt
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.textsIn
import com.dorvetor.petram.ui.components.CarouselItem
import com.dorvetor.petram.ui.components.HTMLItem
import com.dorvetor.petram.ui.components.ImageItem
import com.dorvetor.petram.ui.components.MenuChildrenItem
import com.dorvetor.petram.ui.components.OnboardingItem
import com.dorvetor.petram.ui.components.PhoneItem
import com.dorvetor.petram.ui.components.SectionItem
import com.dorvetor.petram.ui.components.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    @Test
    fun carouselShowsItsSlideAndATapFollowsTheSlideLink() {
        AppHost.boot()
        val home = AppHost.launch()
        // The pager sits deeper inside the carousel row, so findPager searches the row's views for
        // it.
        val pager = (rowOf(home, CarouselItem::class.java) as ViewGroup).findPager()!!
        val slide = pager.getChildAt(0)
        val image = slide.findViewById<ImageView>(R.id.imageView)

        // Title and subtitle come out as one text on two lines.
        assertEquals(listOf("Open enrolment\nNow open"), textsIn(slide))
        // Picasso hands finished loads on in batches on a 200 ms timer, and the host's clock moves only when told
        assertTrue(AppHost.settle { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); image.drawable != null })
        // The loaded bitmap is expected to match the image view's own pixel size.
        assertEquals(listOf(image.width, image.height), (image.drawable as BitmapDrawable).bitmap.run { listOf(width, height) })
        slide.performClick()
        assertEquals("https://example.com/enrol", started(home).dataString)
    }

    @Test
    fun markdownReadMoreShowsTheCutTextUntilTapped() {
        AppHost.boot()
        val home = AppHost.launch()
        Petram.router.page(home, "page-benefits")
        // The benefits page is opened through the router, and follow builds it.
        val row = pageList(AppHost.follow(home)).rowWith("Show all perks")

        assertEquals(listOf("Perks:\nGym\nLunch\n...", "Show all perks"), textsIn(row))
        row.findViewById<View>(R.id.btn_read_more).performClick()
        // After the tap the row yields only the full text, with no button text left.
        assertEquals(listOf("Perks:\nGym\nLunch\nBikes\nBooks"), textsIn(row))
    }

    @Test
    fun htmlComponentLoadsItsSnippet() {
        AppHost.boot()
        val home = AppHost.launch()
        val web = rowOf(home, HTMLItem::class.java).findViewById<WebView>(R.id.webView)

        // The snippet goes to loadDataWithBaseURL unchanged.
        assertEquals("<p>Office closed on <b>Friday</b>.</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun aLinkOpensItsSurveyForTheUser() {
        AppHost.boot()
        val home = AppHost.launch()
        pageList(home).rowWith("Pulse survey").findViewById<View>(R.id.cardView).performClick()

        // No one is signed in, so the survey link carries the value public as the user id.
        assertEquals("https://example.com/survey?user_id=public", started(home).dataString)
    }

    @Test
    fun anAssignmentLinkTheUserDoesNotHaveShowsAMessage() {
        AppHost.boot()
        Petram.assignments.setAssignments(emptyList()) // an anonymous GET /v2/user/app leaves a former user's assignments in memory
        val home = AppHost.launch()
        pageList(home).rowWith("My first week").findViewById<View>(R.id.cardView).performClick()

        // The message appears asynchronously, so settle waits for it.
        assertTrue(AppHost.settle { AppHost.texts(home).any { it.startsWith("Unable to locate assignment") } })
    }

    @Test
    fun imageIsSizedFromTheAssetAndATapFollowsItsLink() {
        AppHost.boot()
        val home = AppHost.launch()
        val image = rowOf(home, ImageItem::class.java).findViewById<ImageView>(R.id.imageView)
        val metrics = home.resources.displayMetrics

        // The expected height is half of the screen width less 16 dp. For example, 320 px wide at
        // density 1 gives (320 - 16) / 2 = 152.
        assertEquals(((metrics.widthPixels - (16 * metrics.density).toInt()) / 2f).toInt(), image.layoutParams.height)
        image.performClick()
        assertEquals("https://example.com/gallery", started(home).dataString)
    }

    @Test
    fun phoneAsksForCallPermissionThenCalls() {
        AppHost.boot()
        val home = AppHost.launch()
        rowOf(home, PhoneItem::class.java).findViewById<View>(R.id.cardView).performClick()
        // The first tap only asks for CALL_PHONE; the call happens once the result is delivered.
        val request = shadowOf(home).lastRequestedPermission

        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = started(home)
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("+15555550100", call.data!!.schemeSpecificPart)
    }

    @Test
    fun phoneOpensTheDialerWhenCallPermissionIsDenied() {
        AppHost.boot()
        val home = AppHost.launch()
        rowOf(home, PhoneItem::class.java).findViewById<View>(R.id.cardView).performClick()
        val request = shadowOf(home).lastRequestedPermission
        // With the permission denied, the same number goes to the dialer with ACTION_DIAL instead
        // of being called.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        val dial = started(home)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+15555550100", dial.data!!.schemeSpecificPart)
    }

    @Test
    fun videoPlaysTheYouTubeEmbed() {
        AppHost.boot()
        val home = AppHost.launch()
        val web = rowOf(home, VideoItem::class.java).findViewById<WebView>(R.id.webView)

        assertEquals("https://www.youtube.com/embed/aqz-KE-bpKQ", shadowOf(web).lastLoadedUrl)
        // JavaScript must be on for the embed to play.
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun onboardingButtonsOpenLoginAndSignUp() {
        AppHost.boot()
        val home = AppHost.launch()
        val row = rowOf(home, OnboardingItem::class.java)
        row.findViewById<View>(R.id.loginButton).performClick()
        // The login button starts LoginActivity directly.
        assertEquals(LoginActivity::class.java.name, started(home).component!!.className)

        row.findViewById<View>(R.id.onboardButton).performClick()
        // The sign-up button first asks for confirmation in a dialog, and only its positive button
        // starts OnboardingActivity.
        val prompt = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue("Do you work here?" in textsIn(prompt.view))
        prompt.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(OnboardingActivity::class.java.name, started(home).component!!.className)
    }

    @Test
    fun menuChildrenListsTheMenusAndOpensOne() {
        AppHost.boot()
        // Petram.analytics is shared, so events left by earlier tests are cleared before the page
        // renders.
        Petram.analytics.events.clear()
        val home = AppHost.launch()
        val menus = rowOf(home, MenuChildrenItem::class.java).findViewById<RecyclerView>(R.id.listView)
        // Only events for the component with id mc are kept, reduced to their metadata.
        fun tapped() = Petram.analytics.events.filter { it.payload["component_id"] == "mc" }.map { it.payload["metadata"] }

        assertEquals(listOf("Home", "Benefits"), textsIn(menus))
        assertEquals(emptyList<Any>(), tapped()) // showing the menus is no tap
        menus.rowWith("Benefits").performClick()
        assertEquals(listOf(mapOf("selected_menu_id" to "menu-benefits")), tapped())
        val page = AppHost.follow(home)
        assertEquals("Benefits", page.title)
    }

    @Test
    fun sectionCollapsesAndExpandsItsComponents() {
        AppHost.boot()
        val home = AppHost.launch()
        val header = rowOf(home, SectionItem::class.java)
        // The position just after the section header holds the first component inside the section
        // while it is expanded.
        val below = pageList(home).getChildAdapterPosition(header) + 1

        assertEquals(listOf("Email HR", "hr@example.com"), textsIn(pageList(home).rowAt(below)))
        rowOf(home, SectionItem::class.java).performClick()
        // Collapsing removes the section's components from the list, so the row after the header
        // is the next component outside it.
        assertEquals(listOf("Employee handbook"), textsIn(pageList(home).rowAt(below)))
        rowOf(home, SectionItem::class.java).performClick()
        assertEquals(listOf("Email HR", "hr@example.com"), textsIn(pageList(home).rowAt(below)))
    }

    @Test
    fun fileOpensThroughTheDocumentViewer() {
        AppHost.boot()
        val home = AppHost.launch()
        pageList(home).rowWith("Employee handbook").findViewById<View>(R.id.cardView).performClick()

        // The file's URL is percent-encoded into the document viewer's url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.com%2Fhandbook.pdf", started(home).dataString)
    }

    @Test
    fun aWideFilestackImageIsResizedToTheScreenWidth() {
        // The screen width comes from system resources, so no activity is needed.
        val screen = Resources.getSystem().displayMetrics.widthPixels
        // The asset is twice as wide as the screen, so its URL asks the image CDN to resize it to
        // the screen width; a 320 px screen gives a 640 px asset and width:320.
        val asset = Asset("a-1", null, URL("https://example.com/wide.png"), "stack-1", AssetDetails("image/png", 1, AssetDimensions(screen * 2, 100)))

        assertEquals("https://cdn.filestackcontent.com/auto_image/compress/resize=width:$screen/stack-1", asset.assetURL().toString())
    }

    /**
     * Searches depth first in child order and returns the first ViewPager found, or null if the
     * subtree has none.
     */
    private fun ViewGroup.findPager(): ViewPager? =
        (0 until childCount).map { getChildAt(it) }.firstNotNullOfOrNull { it as? ViewPager ?: (it as? ViewGroup)?.findPager() }
}
