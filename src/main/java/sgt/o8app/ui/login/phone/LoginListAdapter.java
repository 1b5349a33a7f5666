/*
 * Binds a list of LoginListParcelable entries into RecyclerView rows, one row per entry, with the
 * entry's email as the title and its countryCode as the subtitle. onCreateViewHolder inflates and
 * scales a row, and onBindViewHolder fills it and wires its action button. A tap on that button
 * goes through handleItemClick to the listener given by setOnItemClickListener, with the row
 * position, the entry and its holder.
 */
package sgt.o8app.ui.login.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.ViewScaler;

/**
 * 登入列表的 adapter
 */
public class LoginListAdapter extends RecyclerView.Adapter<LoginListAdapter.ViewHolder> {

    private Context context;

    private List<LoginListParcelable> items;

    // click event, receives row position
    private OnItemClickListener listener;

    /**
     * Factor passed to ViewScaler for each inflated row; every row uses the same value.
     */
    private double scale;

    /**
     * ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // 標題
        private TextView titleText;

        //國家名+國家代碼
        private TextView subtitleText;

        //編輯按鈕
        private Button actionButton;

        /**
         * Constructor
         * @param itemView item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.text_item);
            this.subtitleText =itemView.findViewById(R.id.text_item_desc);
            this.actionButton=itemView.findViewById(R.id.btn_item_action);
        }

    }

    /**
     * Constructor
     *
     * @param context context
     * @param items   list item
     */
    public LoginListAdapter(Context context, List<LoginListParcelable> items, double scale) {
        this.context = context;
        this.items = items;
        this.scale = scale;
    }


    /**
     * 資料產生一列 item view 時觸發的事件
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final LoginListParcelable item = items.get(position);

        // The lambda captures this bind's position and item, so the listener receives the values
        // from the latest bind of this holder.
        holder.actionButton.setOnClickListener( (view) -> handleItemClick(position, item, holder, view));

        // 標題
        holder.titleText.setText(item.email);

        // 國家代碼
        holder.subtitleText.setText( item.countryCode);


    }

    /**
     * 產生 ViewHolder 時觸發的事件
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent the layout root's own layout_* attributes are not applied, and the
        // RecyclerView gives the row default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_card_list_item_edit, null);
        ViewHolder holder = new ViewHolder(view);
        // scale view
        ViewScaler.scaleView(view, scale);
        return holder;
    }

    /** 單擊事件處理 **/
    private void handleItemClick( int position, LoginListParcelable item, ViewHolder holder, View view) {
        // Expects setOnItemClickListener to have been called before any button is tapped; the
        // clicked view is not passed on.
        listener.onItemClick(position, item, holder);
    }

    /** listener 設定 */
    public void setOnItemClickListener( OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, so every row shares one view type and holders are recycled
        // across all positions.
        return super.getItemViewType(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, LoginListParcelable loginListItem, ViewHolder viewHolder);
    }

}
