/*
 * RecyclerView adapter for a short ranking list, where each row shows a player name, a score and a
 * medal image picked by the row's position. Callers pass a whole list to setItems, which replaces
 * the data and redraws every row. Rows are inflated with data binding into ItemBinding, and the
 * holder writes to its title, subtitle and icon views.
 */
package sgt.o8app.ui.game.fishLobby

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBinding
import sgt.o8app.R

class FishLobbyRankAdapter : RecyclerView.Adapter<FishLobbyRankAdapter.FishLobbyRankViewHolder>() {
    /**
     * Stays null until setItems is called; null is treated as an empty list.
     */
    private var items: List<FishLobbyRankData>? = null

    override fun onBindViewHolder(holder: FishLobbyRankViewHolder, position: Int) {
        items?.also {
            holder.bind(it[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FishLobbyRankViewHolder {
        val binding: ItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_fish_lobby_rank,
            parent,
            false
        )
        return FishLobbyRankViewHolder(binding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<FishLobbyRankData>?) {
        items = list
        // There is no diff step, so every visible row is rebound on each call.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never reached without data.
        return items?.size ?: 0
    }

    data class FishLobbyRankData(
        val playerName: String,
        val score: String,
    )

    inner class FishLobbyRankViewHolder(
        private val mBinding: ItemBinding
    ) : RecyclerView.ViewHolder(mBinding.root) {

        fun bind(data: FishLobbyRankData) {
            mBinding.apply {
                title.text = data.playerName
                subtitle.text = data.score
                icon.setImageResource(
                    when (layoutPosition) {
                        0 -> R.drawable.rank_point_one
                        1 -> R.drawable.rank_point_two
                        2 -> R.drawable.rank_point_three
                        else -> throw IllegalArgumentException("position must <= 3")
                    }
                )
            }
        }
    }
}
