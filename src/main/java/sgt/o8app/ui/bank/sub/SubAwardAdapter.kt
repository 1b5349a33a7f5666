/*
 * RecyclerView adapter that shows SubAward rows from its own copy of the list. Each row inflates
 * one item layout scaled by the minimum scale. Binding loads the icon URL through Glide with a
 * placeholder and fills in the date and award text.
 */
package sgt.o8app.ui.bank.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.util.ScaledHelper
import com.bumptech.glide.Glide
import sgt.o8app.R
import sgt.o8app.ui.common.ViewScaler

class SubAwardAdapter(list: List<SubAward>) : RecyclerView.Adapter<SubAwardAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView>(R.id.iv_icon)
        val dateView = itemView.findViewById<TextView>(R.id.tv_date)
        val contentView = itemView.findViewById<TextView>(R.id.tv_content)
        val distributeGroup = itemView.findViewById<Group>(R.id.gp_distribute)
    }

    /**
     * A private copy, so later changes to the caller's list are not seen until setItems is called.
     */
    private val items = mutableListOf<SubAward>()

    fun setItems(list: List<SubAward>) {
        items.clear()
        items.addAll(list)

        // Refreshes the whole list, since the new list may differ in any row.
        notifyDataSetChanged()
    }

    init {
        items.addAll(list)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].run {

            Glide.with(holder.iconView).load(iconUrl).placeholder(R.drawable.img_sub_award_title)
                .into(holder.iconView)

            holder.dateView.text = date
            holder.contentView.text = award
            // INVISIBLE rather than GONE keeps the group's space, so each row keeps the same
            // layout whether or not distribute is set.
            holder.distributeGroup.visibility = if (distribute) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listview_sub_award_item, parent, false)
            .also {
                ViewScaler.scaleView(
                    it, ScaledHelper.getMinScale()
                )
            }
        return ViewHolder(view)
    }
}
