/*
 * Adapter that shows fish-lobby game icons through a diff-based RecyclerView adapter, where every
 * row uses one layout and is bound by FishGameIconViewHolder to a MobileGamesDetail. A tap on a
 * row passes that item to the handler's showDetail.
 */
package sgt.o8app.ui.game.fishLobby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.silencedut.diffadapter.holder.BaseDiffViewHolder
import com.silencedut.diffadapter.DiffAdapter
import com.silencedut.diffadapter.data.BaseMutableData
import gamemenu.MobileGameDetailView
import sgt.o8app.R
import sgt.o8app.entity.MobileGamesDetail

class FishGameIconAdapter(private val activity: FragmentActivity, private val clickHandler: MobileGameDetailView) : DiffAdapter(activity) {
    companion object {
    }
    /**
     * The cast assumes every item in the adapter is a MobileGamesDetail; any other type throws
     * ClassCastException on click.
     */
    private fun onItemClick(item: BaseMutableData<*>, view: View) {
        clickHandler.showDetail(item as MobileGamesDetail)
    }
    /**
     * All positions return the layout id as their view type, so every row uses the same holder.
     */
    override fun getItemViewType(position: Int) = R.layout.item_fish_lobby_game_icon
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDiffViewHolder<MobileGamesDetail> {
        return FishGameIconViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fish_lobby_game_icon, parent, false), this)
    }
    override fun onBindViewHolder(holder: BaseDiffViewHolder<out BaseMutableData<*>>, position: Int) {
        when (holder) {
            is FishGameIconViewHolder -> {
                val item = getDatas()[position]

                holder.updateItem(item as MobileGamesDetail, position)
                // The listener is replaced on each bind, so a recycled view opens the item it
                // currently shows.
                holder.itemView.setOnClickListener { onItemClick(item, it) }
            }
        }

    }


}
