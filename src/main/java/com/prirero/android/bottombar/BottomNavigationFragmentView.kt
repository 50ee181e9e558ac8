/*
 * Builds a bottom navigation bar from a navigation document and keeps it in step with badges and
 * theme. Outside unit tests, construction unregisters any old items, clears the list and asks the
 * document's source loader for raw item maps. Each map becomes a BottomNavItem numbered in load
 * order, and onNavItemsLoaded then clears the fragment's menu, starts each item's badge and loads
 * its image. The fragment entry is added only in the image-loading completion callback, keyed by
 * position. Selecting a label runs the matching item's action maps as navigation events.
 */
package com.prirero.android.bottombar

import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.VisibleForTesting
import androidx.core.util.Pair

import com.annimon.stream.Stream
import com.fasterxml.jackson.databind.JsonNode
import com.prirero.android.PrireRoApplication
import com.prirero.android.bottombar.data.BottomNavItem
import com.prirero.android.functions.PrireRoFunction
import com.prirero.android.helpers.NavEventsUtils
import com.prirero.android.models.ds.SourceConsumer
import com.prirero.android.models.navdoc.BottomNavDoc
import com.prirero.android.ui.views.CoreFragmentView
import com.prirero.android.ui.views.NavFragmentView
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.image.ImageLoader

class BottomNavigationFragmentView(
    navFragment: BottomNavigationNavFragment?,
    navDoc: BottomNavDoc?,
    root: View?,
    isUnitTest: Boolean = false
) : NavFragmentView<BottomNavDoc, BottomNavigationNavFragment>(navFragment, navDoc, root), BottomNavItem.OnBottomNavigationItemReload {

    internal var bottomNavItems: MutableList<BottomNavItem> = mutableListOf()

    init {
        // Skipping loading and theming lets tests build the view without a working source loader
        // or fragment.
        if (!isUnitTest) {
            updateBottomBar()
            themeViews()
        }
    }




    override fun setupViews() {

    }

    fun bottomNavigationItemSelected(label: String): Boolean {

        // Items are matched by title. singleOrNull gives null for zero matches and also for
        // duplicate titles, so a duplicated label selects nothing and returns false.
        val itemClicked: BottomNavItem? = Stream.of(bottomNavItems)
                .filter { bottomNavItem -> bottomNavItem.title == label }
                .toList()
                .singleOrNull()

        if (itemClicked != null) {
            executeItemActions(itemClicked)
            return true
        }

        return false
    }




    internal fun clearBottomNavItems() {
        bottomNavItems.clear()
    }





    internal fun executeItemActions(selectedItem: BottomNavItem) {

        val actions = selectedItem.actions

        for (eventMap in actions) {

            // Before each event runs, the item's position is added as a parameter. It goes under
            // "_nav_id" when the method is runscript (case-insensitive) and under
            // BOTTOM_NAV_ITEM_INDEX otherwise. For example, the third item adds "2".
            PrireRoFunction.addParam(eventMap, Pair(
                if ("runscript".equals(eventMap["method"] as String?, ignoreCase = true)) {
                    "_nav_id"
                } else {
                    BOTTOM_NAV_ITEM_INDEX
                },
                selectedItem.position.toString()))
            // The event is run with a HashMap copy of the action map.
            NavEventsUtils.runEvent(HashMap(eventMap))
        }
    }




    internal fun loadData() {

        // A null navDoc throws here.
        val bottomNavDoc: BottomNavDoc = navDoc!!
        bottomNavDoc.sourceLoader.loadSource(object : SourceConsumer {

            override fun onSourceLoaded(sourceItems: List<Map<String, Any>?>) {

                // Positions follow source order, 0, 1, 2 and so on. The same number is later used
                // as the menu index, the item id and the badge position.
                var counter = 0

                for (sourceItem in sourceItems) {

                    val navItem = ObjectMapperFactory.getObjectMapper()
                            .convertValue(sourceItem, BottomNavItem::class.java)
                    navItem.position = counter++

                    bottomNavItems.add(navItem)
                }

                // The same list object is passed on, so the reassignment in onNavItemsLoaded
                // leaves it unchanged on this path.
                this@BottomNavigationFragmentView.onNavItemsLoaded(bottomNavItems)
            }
        })
    }




    internal fun loadImage(navItem: BottomNavItem) {

        ImageLoader.loadImageAsync(navItem.imgUrl, CoreFragmentView.mApp, object : ImageLoader.ImageLoadingListener() {

            override fun onLoadingComplete(resource: Drawable?) {
                navFragment!!
                        .addBottomBarItem(navItem.position, resource, navItem.title, navItem.position)
            }
        })
    }




    internal fun onNavItemsLoaded(bottomNavItems: MutableList<BottomNavItem>) {

        this.bottomNavItems = bottomNavItems

        // The menu is cleared before items are re-added so that a reload does not leave the old
        // entries in place.
        navFragment!!.clearBottomBarMenu()

        for (navItem in bottomNavItems) {
            // This view is registered as the item's badge reload listener. unregisterItems undoes
            // this on the next update.
            navItem.initBadge(this)
            loadImage(navItem)
        }
    }




    internal fun parseColor(color: String): Int? {
        return themeHelper.parseColor(color)
    }

    override fun reThemeViews() {
        super.reThemeViews()
        themeViews()
    }

    override fun reloadBadge(position: Int, value: Int, displayEmptyBadge: Boolean) {
        // A badge is shown for a positive count, or for any count when displayEmptyBadge is set; a
        // value of 0 with the flag shows 0. Otherwise the badge is removed.
        if (value > 0 || displayEmptyBadge) {
            navFragment!!.showBadge(position, value)
        } else {
            navFragment!!.removeBadge(position)
        }
    }




    override fun themeViews() {
        super.themeViews()
        val bottomNavNode: JsonNode? = navThemeDirectives.path("navigation_tab_bar")

        if (bottomNavNode != null) {
            // Each color is applied only when its key is present.
            if (bottomNavNode.has("background_color")) {
                navFragment!!.setBottomBarBackgroundColor(
                        this.parseColor(bottomNavNode.path("background_color").asText()))
            }
            if (bottomNavNode.has("badge_background")) {
                navFragment!!.setBadgeBackgroundColor(
                        this.parseColor(bottomNavNode.path("badge_background").asText()))
            }
            if (bottomNavNode.has("badge_text")) {
                navFragment!!.setBadgeTextColor(
                        this.parseColor(bottomNavNode.path("badge_text").asText()))
            }
            // Item colors are set only when both active and inactive values exist, because they
            // are passed as a pair.
            if (bottomNavNode.has("item_active") && bottomNavNode.has("item_inactive")) {
                navFragment!!.setBottomBarColor(
                    this.parseColor(bottomNavNode.path("item_active").asText()),
                    this.parseColor(bottomNavNode.path("item_inactive").asText())
                )
            }
        }
    }

    override fun getViewHolder(): NavFragmentView.NavFragmentViewHolder? = null




    fun updateBottomBar() {
        // Unregistering must come before clearing, since clearing drops the references needed to
        // unregister.
        unregisterItems()
        clearBottomNavItems()
        loadData()
    }

    fun unregisterItems() {
        for (navItem in bottomNavItems) {
            navItem.unregisterItemReload()
        }
    }

    companion object {
        /**
         * Used as the parameter key for item positions in non-runscript actions.
         */
        const val BOTTOM_NAV_ITEM_INDEX = "_parent_nav_id"
        @VisibleForTesting
        internal fun setPrireRoApplication(prireRoApplication: PrireRoApplication) {
            CoreFragmentView.mApp = prireRoApplication
        }
    }
}
