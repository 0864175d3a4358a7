/*
 * Lists the entries held in menuList, one row each with an icon, a text and a star button.
 * onCreateView sets up the toolbar, reloads favourites through MenuCreator and only then attaches
 * MenuAdapter. MenuAdapter keeps no copy of the data and indexes menuList on every bind. A star
 * tap flips the element's own flag, passes the element to MenuCreator.updateFavour and redraws
 * only that row.
 */
package com.galnodex.datamobile.forms.fragments.menu

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.domain.menuCreation.MenuCreator
import com.galnodex.datamobile.domain.menuCreation.MenuElement
import com.galnodex.datamobile.forms.activities.MainActivity

/**
 * Shows one of MenuCreator's lists (directories or operations). A tap runs the entry, the star
 * marks it as a favourite (kept in DMSettings.favouriteMenu). The title comes in arg "tbText".
 */
class MenuFragment : DMBaseFragment() {

    /** Set by MainActivity before the fragment is shown. */
    @JvmField
    var menuList: MutableList<MenuElement> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_menu, null)

        getParentActivity().setCameraButtonVisibility(false)
        // If the "tbText" argument is missing, or there are no arguments at all, the title is an
        // empty string rather than null.
        getParentActivity().initToolbar(R.menu.menu_main_empty, arguments?.getString("tbText") ?: "", null, R.drawable.ic_menu_w)
        // The navigation icon opens or closes the drawer; the cast requires the host activity to
        // be a MainActivity.
        setToolbarNavigationOnClickListener(View.OnClickListener {
            (getParentActivity() as MainActivity).toggleDrawer()
        })

        // Marks come from the saved favourites.
        MenuCreator.loadFavourites()

        val rvMenu = view.findViewById<RecyclerView>(R.id.rvMenu)!!
        rvMenu.layoutManager = LinearLayoutManager(context)
        // The adapter is attached after loadFavourites, so the first bind already happens after
        // the favourites have been loaded.
        rvMenu.adapter = MenuAdapter()
        return view
    }

    inner class MenuAdapter : RecyclerView.Adapter<MenuAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val ivIcon: ImageView = view.findViewById<ImageView>(R.id.ivMenuElementIcon)!!
            val tvText: TextView = view.findViewById<TextView>(R.id.tvMenuElementText)!!
            val ibFavourite: ImageButton = view.findViewById<ImageButton>(R.id.ibMenuElementFavourite)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_menu_element, parent, false))

        /**
         * The count is read from menuList on each call, so the list must not change size without
         * the adapter being notified.
         */
        override fun getItemCount(): Int = menuList.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val element = menuList[position]
            holder.ivIcon.setImageResource(element.imageId)
            holder.tvText.text = element.text
            holder.ibFavourite.setImageResource(if (element.favourite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
            // A row tap runs the element's own action; the fragment adds nothing around it.
            holder.itemView.setOnClickListener { element.onClickFun.invoke() }
            holder.ibFavourite.setOnClickListener {
                element.favourite = !element.favourite
                MenuCreator.updateFavour(element)
                // The position is read from the holder when the click happens, not the one
                // captured at bind, so a row that has since moved is still redrawn in the right
                // place.
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }
}
