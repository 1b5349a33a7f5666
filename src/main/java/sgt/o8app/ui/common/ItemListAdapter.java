/*
 * Feeds a RecyclerView with sidebar entries, each row showing an icon loaded through Glide and an
 * optional tag image drawn over it. onCreateViewHolder inflates the row layout, scales it by the
 * constructor's ratio and attaches the click listener. onBindViewHolder then fills the two cached
 * ImageViews for the row's position. Set the listener before any rows are created, because only
 * holders created after that receive it.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvitix.laozi.R;
import sgt.o8app.main.ImageLoader;
import app.webapi.SidebarConfigApi.SidebarItem;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>
{
    private Context context;
    private List<SidebarItem> items;
    /**
     * Factor handed to ViewScaler for every row view at creation time; rows that already exist are
     * not rescaled.
     */
    private double ratio;
    private OnItemClickListener clickListener;

    public ItemListAdapter(Context context, List<SidebarItem> items, final double ratio)
    {
        super();
        this.context = context;
        this.items = items;
        this.ratio = ratio;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int position)
    {
        // Both images are hidden first so a recycled holder never keeps the previous row's tag;
        // the tag becomes visible again only when this row has a tag URL.
        viewHolder.iconView.setVisibility(View.INVISIBLE);
        viewHolder.tagView.setVisibility(View.INVISIBLE);
        Glide.with(context.getApplicationContext()).load(items.get(position).iconUrl).into(viewHolder.iconView);
        viewHolder.iconView.setVisibility(View.VISIBLE);
        // tagUrl must be non-null here; an empty string means the row has no tag.
        if (!items.get(position).tagUrl.isEmpty())
        {
            // Dimension resources are resolved to pixels and truncated by the int cast before
            // being handed to ImageLoader.
            int width = (int)context.getResources().getDimension(R.dimen.sidebar_tag_width);
            int height = (int)context.getResources().getDimension(R.dimen.sidebar_tag_height);
            ImageLoader.loadImageWithScale(items.get(position).tagUrl, viewHolder.tagView, width, height, 0, 1);
            viewHolder.tagView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        // Inflated with a null parent, so the layout_ attributes on the row layout's root are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_sidebar, null);
        final ItemViewHolder viewHolder = new ItemViewHolder(view);
        // The listener is captured at creation time, so calling setOnItemClickListener later
        // leaves existing holders without it.
        if (clickListener != null)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The clicked row view is passed on rather than a position, so the receiver
                    // has to work out which item it belongs to.
                    clickListener.onItemClick(view);
                }
            });
        }
        ViewScaler.scaleView(view, ratio);
        return viewHolder;
    }

    public void setItems(List<SidebarItem> items)
    {
        // Only the reference is swapped; the caller must notify the adapter for the RecyclerView
        // to redraw.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount()
    {
        // items must not be null, or the RecyclerView's first count query fails.
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    /**
     * Holds the icon and tag views, looked up once per inflated row so binding does no further
     * view lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView iconView;
        private ImageView tagView;

        ItemViewHolder(View itemView)
        {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.sidebar_icon);
            tagView = (ImageView)itemView.findViewById(R.id.sidebar_tag);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view);
    }
}
