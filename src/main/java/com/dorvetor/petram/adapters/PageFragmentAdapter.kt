/*
 * Turns a page's components into a Groupie list and rebuilds it from scratch each time
 * buildComponents runs. buildComponents walks the components in order and asks createItem for a
 * row. When a Section component gets null back, it goes to buildSection instead, which adds the
 * children either as a flat group or under an expandable header. createItem maps each component
 * type to an item and returns null to hide any component whose condition fails. Action-backed
 * links and images set a callback that reruns buildComponents, so performing the action refreshes
 * the whole page.
 */
package com.dorvetor.petram.adapters

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.components.AnalyticsComponent
import com.dorvetor.petram.models.components.CalendarEventComponent
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.models.components.CarouselComponent
import com.dorvetor.petram.models.components.ContactComponent
import com.dorvetor.petram.models.components.EmailComponent
import com.dorvetor.petram.models.components.FileComponent
import com.dorvetor.petram.models.components.HTMLComponent
import com.dorvetor.petram.models.components.ImageComponent
import com.dorvetor.petram.models.components.InboxComponent
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.LinkType
import com.dorvetor.petram.models.components.MapComponent
import com.dorvetor.petram.models.components.MarkdownComponent
import com.dorvetor.petram.models.components.MenuChildrenComponent
import com.dorvetor.petram.models.components.OnboardingComponent
import com.dorvetor.petram.models.components.PhoneComponent
import com.dorvetor.petram.models.components.SectionComponent
import com.dorvetor.petram.models.components.SectionState
import com.dorvetor.petram.models.components.VideoComponent
import com.dorvetor.petram.ui.components.AnalyticsItem
import com.dorvetor.petram.ui.components.CalendarEventItem
import com.dorvetor.petram.ui.components.CardComponentItem
import com.dorvetor.petram.ui.components.CarouselItem
import com.dorvetor.petram.ui.components.ContactItem
import com.dorvetor.petram.ui.components.EmailItem
import com.dorvetor.petram.ui.components.FileItem
import com.dorvetor.petram.ui.components.HTMLItem
import com.dorvetor.petram.ui.components.ImageItem
import com.dorvetor.petram.ui.components.InboxItem
import com.dorvetor.petram.ui.components.LinkItem
import com.dorvetor.petram.ui.components.MapItem
import com.dorvetor.petram.ui.components.MarkdownItem
import com.dorvetor.petram.ui.components.MenuChildrenItem
import com.dorvetor.petram.ui.components.OnboardingItem
import com.dorvetor.petram.ui.components.PhoneItem
import com.dorvetor.petram.ui.components.SectionItem
import com.dorvetor.petram.ui.components.VideoItem
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * menu is read only by MenuChildren components. context must be non-null whenever an action-backed
 * link or image is built, because it is force-unwrapped there.
 */
class PageFragmentAdapter(private var page: Page,
                          private var menu: Menu? = null,
                          private var context: Context?,
                          private var activity: FragmentActivity?):
    GroupAdapter<GroupieViewHolder>() {

    // Initialization
    init {
        this.buildComponents()
    }

    // Build components
    private fun buildComponents() {
        // Clearing first lets an action callback rerun this without duplicating rows.
        clear()
        // Null components get null from createItem and are skipped, since the Section check below
        // uses a safe call.
        page.components.forEach { component->
            val item = createItem(component)
            if (item != null) {
                add(item)
            }
            else {
                // Section is not listed in createItem, so it falls to that method's else branch
                // and returns null, which is how it reaches this branch. Any other null item means
                // the component is hidden.
                if (component?.componentType() == ComponentType.Section) {
                    val sectionComponent = component as SectionComponent
                    buildSection(sectionComponent)
                }
            }
        }
    }

    // Build Section
    private fun buildSection(sectionComponent: SectionComponent) {
        // Expanded unless the section starts collapsed and is also collapsible. For example,
        // Collapsed with collapsible false still gives true.
        val expanded: Boolean = !(sectionComponent.initialState == SectionState.Collapsed && sectionComponent.collapsible)
        if (sectionComponent.components.isNotEmpty()) {
            // A section with a hidden title adds its children as a plain Section with no header,
            // so expanded has no effect on this path.
            if (sectionComponent.hideTitle) {
                val section = Section()
                sectionComponent.components.forEach { component ->
                    val item = createItem(component)
                    if (item != null) {
                        section.add(item)
                    }
                }
                // If every child was hidden, the empty Section is dropped and no blank group
                // appears.
                if (section.itemCount > 0) {
                    add(section)
                }
            }
            else {
                val item = SectionItem(sectionComponent, context, activity)
                // SectionItem becomes the group's header, and expanded sets whether the children
                // start shown.
                val group = ExpandableGroup(item, expanded)
                sectionComponent.components.forEach { component->
                    component?.insideSection = true
                    val item = createItem(component)
                    if (item != null) {
                        group.add(item)
                    }
                }
                if (group.itemCount > 0) {
                    add(group)
                }
            }
        }
    }

    // Create item
    private fun createItem(component: Component?): Item? {
        // Set the attribution
        val attribution = Attribution(page.id)
        // Check for null
        if (component == null) {
            return null
        }
        // Determine the component type
        when (component.componentType()) {
            ComponentType.Email -> {
                val emailComponent = component as EmailComponent
                return EmailItem(emailComponent, context, activity, attribution)
            }
            ComponentType.Phone -> {
                val phoneComponent = component as PhoneComponent
                return PhoneItem(phoneComponent, context, activity, attribution)
            }
            ComponentType.Link -> {
                val linkComponent = component as LinkComponent
                // The link type decides visibility: action links are conditional, and all other
                // link types are always shown.
                when (linkComponent.linkType) {
                    LinkType.Action -> {
                        // An action link needs a non-null actionId because it is force-unwrapped
                        // here. An id the application does not resolve hides the link.
                        val action = Petram.application!!.actionForID(linkComponent.actionId!!)
                        if (action != null) {
                            // Each build assigns the callback again, so performing the action
                            // rebuilds the page and checks the action's visibility afresh.
                            action.onActionPerformed = {
                                buildComponents()
                            }
                            if (action.visible(context!!)) {
                                return LinkItem(linkComponent, context, activity, attribution)
                            }
                        }
                        return null
                    }
                    else -> {
                        return LinkItem(linkComponent, context, activity, attribution)
                    }
                }
            }
            ComponentType.Video -> {
                val videoComponent = component as VideoComponent
                // A video without an embed URL leaves the when block and reaches the final return
                // null.
                if (videoComponent.embedURL() != null) {
                    return VideoItem(videoComponent, context, activity)
                }
            }
            ComponentType.Markdown -> {
                val markdownComponent = component as MarkdownComponent
                // Two exact Markdown values are swapped for built-in test components instead of
                // being rendered as text.
                if (markdownComponent.markdown == "TestCard1") {
                    return CardComponentItem(CardComponent.testCard(), context, activity)
                }
                else if (markdownComponent.markdown == "AnalyticsComponent") {
                    return AnalyticsItem(AnalyticsComponent.testComponent(), context, activity)
                }
                else {
                    return MarkdownItem(markdownComponent, context, activity)
                }
            }
            ComponentType.Image -> {
                val imageComponent = component as ImageComponent
                // Same rule as action links. An image with no link or with a non-action link is
                // always shown, while an unresolved or invisible action falls through to return
                // null.
                if (imageComponent.link?.linkType == LinkType.Action) {
                    val action = Petram.application!!.actionForID(imageComponent.link!!.actionId!!)
                    if (action != null) {
                        action.onActionPerformed = {
                            buildComponents()
                        }
                        if (action.visible(context!!)) {
                            return ImageItem(imageComponent, context, activity, attribution)
                        }
                    }
                }
                else {
                    return ImageItem(imageComponent, context, activity, attribution)
                }
            }
            ComponentType.File -> {
                val fileComponent = component as FileComponent
                return FileItem(fileComponent, context, activity, attribution)
            }
            ComponentType.Map -> {
                val mapComponent = component as MapComponent
                return MapItem(mapComponent, context, activity, attribution)
            }
            ComponentType.Carousel -> {
                val carouselComponent = component as CarouselComponent
                return CarouselItem(carouselComponent, context, activity, attribution)
            }
            ComponentType.HTML -> {
                val htmlComponent = component as HTMLComponent
                return HTMLItem(htmlComponent, context, activity)
            }
            ComponentType.Contact -> {
                val contactComponent = component as ContactComponent
                return ContactItem(contactComponent, context, activity, attribution)
            }
            ComponentType.MenuChildren -> {
                val menuChildrenComponent = component as MenuChildrenComponent
                // children is checked only after populateChildren(menu, page) runs. A null result
                // hides the row.
                menuChildrenComponent.populateChildren(menu, page)
                if (menuChildrenComponent.children == null) {
                    return null
                }
                return MenuChildrenItem(menuChildrenComponent, page, context, activity, attribution)
            }
            ComponentType.Onboarding -> {
                // Onboarding appears only when there is no current user.
                if (Petram.user != null) {
                    return null
                }
                val onboardingComponent = component as OnboardingComponent
                return OnboardingItem(onboardingComponent, context, activity, attribution)
            }
            ComponentType.CalendarEvent -> {
                val eventComponent = component as CalendarEventComponent
                return CalendarEventItem(eventComponent, context, activity, attribution)
            }
            ComponentType.Inbox -> {
                val msgComponent = component as InboxComponent
                // The inbox is hidden when the user is logged out. When logged in, it is hidden
                // only if there are no messages and hideWhenAllRead is set.
                if (Petram.isLoggedIn()) {
                    if (Petram.messaging.messages.isEmpty() && msgComponent.hideWhenAllRead) {
                        return null
                    }
                    return InboxItem(msgComponent, context, activity, attribution)
                }
                return null
            }
            ComponentType.Card -> {
                val cardComponent = component as CardComponent
                // A card component is hidden unless cardAvailable() reports true.
                if (cardComponent.cardAvailable()) {
                    return CardComponentItem(cardComponent, context, activity, attribution)
                }
                return null
            }
            ComponentType.Analytics -> {
                val analyticsComponent = component as AnalyticsComponent
                return AnalyticsItem(analyticsComponent, context, activity, attribution)
            }
            else -> {
                return null
            }
        }
        // Reached only from the Video and Image branches when they produce no item.
        return null
    }
}
