/*
 * Binds task items to cards in a horizontal list and adds one extra item at the end that shows
 * only an event button. getItemCount reports one more than the task count. onBindViewHolder treats
 * the last position as that button and every other position as tasks.get(index). Only one view
 * type exists, so a holder can be reused for either kind of item. For that reason both branches
 * set the visibility of every view they touch. Which texts, progress bar and badge appear depends
 * on each task's storedType and giftType, and the payment-channel icons come from its channelList.
 */
package sgt.o8app.ui.op;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import sgt.o8app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.webapi.TaskEventApi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import helper.ArrayHelper;

import sgt.o8app.ui.common.LabelAtlasText;

public class OpSerialNumberAdRecyclerViewAdapter extends RecyclerView.Adapter<OpSerialNumberAdRecyclerViewAdapter.ItemViewHolder>
{
    /**
     * The order here must match the order of channelIcons in ItemViewHolder, because a name's
     * index in this array picks the icon to show.
     */
    private static final String[] CHANNEL_NAMES = {
            ChannelName.funpay.toString(),
            ChannelName.gash.toString(),
            ChannelName.iwin.toString(),
            ChannelName.mycard.toString(),
    };

    enum ChannelName
    {
        funpay,
        gash,
        iwin,
        mycard
    }

    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private ArrayList<ImageView>      channelIcons   = new ArrayList<>();

        /**
         * These initializers run after super(itemView) has stored itemView, so findViewById
         * already has a view to search.
         */
        private Group                   taskGroup         = itemView.findViewById(R.id.task_group);
        private ProgressBar                 progressBar   = itemView.findViewById(R.id.progress);
        private ImageView                         eventButton   = itemView.findViewById(R.id.event_button);
        private TextView                  titleText       = itemView.findViewById(R.id.title_text);
        private TextView                subtitleText    = itemView.findViewById(R.id.subtitle_text_open);
        private TextView                 statusText      = itemView.findViewById(R.id.task_txt);
        private LabelAtlasText            amountLabel     = itemView.findViewById(R.id.point_txt);
        private TextView              quantityText    = itemView.findViewById(R.id.item_count_txt);
        private TextView              descriptionText = itemView.findViewById(R.id.subtitle_text);
        private TextView                  priceText       = itemView.findViewById(R.id.value_txt);

        private Group                   badgeGroup       = itemView.findViewById(R.id.badge_group);
        private ImageView                         iconImage       = itemView.findViewById(R.id.icon);

        private ImageView               channelIcon1    = itemView.findViewById(R.id.channel_funpay);
        private ImageView               channelIcon2    = itemView.findViewById(R.id.channel_gash);
        private ImageView               channelIcon3    = itemView.findViewById(R.id.channel_iwin);
        private ImageView               channelIcon4    = itemView.findViewById(R.id.channel_mycard);

        ItemViewHolder(View itemView)
        {
            super(itemView);

            // 金流圖示依 CHANNEL_NAMES 的順序排列

            channelIcons.add(0, channelIcon1);
            channelIcons.add(1, channelIcon2);
            channelIcons.add(2, channelIcon3);
            channelIcons.add(3, channelIcon4);

            // 數字圖集，含 ',' 字元
            amountLabel.setAtlasWithWideChar("0",
                    2131232007,
                    (int)context.getResources().getDimension(2131165980),
                    (int)context.getResources().getDimension(2131165978),
                    ',',
                    (int)context.getResources().getDimension(2131165979));
        }
    }

    private Context                         context;
    private List<TaskEventApi.TaskItem>     tasks;
    private OnItemClickListener             clickListener;
    /**
     * Groups digits with commas, for example 12345 becomes "12,345". This is why the amount atlas
     * includes the ',' character.
     */
    private DecimalFormat                   amountFormat   = new DecimalFormat("#,###");
    private double rate;

    public OpSerialNumberAdRecyclerViewAdapter(Context context, List<TaskEventApi.TaskItem> tasks, double rate)
    {
        this.context = context;
        this.tasks = tasks;
        this.rate = rate;
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // With no parent passed, the root's layout parameters from the layout file are not applied
        // when it is inflated.
        View theView = LayoutInflater.from(context).inflate(2131493222, null);
        ItemViewHolder itemViewholder = new ItemViewHolder(theView);

        // The listener is only attached to holders created after setOnItemClickListener. A
        // listener set later does not reach holders that already exist.
        if (clickListener != null)
        {
            theView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v);
                }
            });
        }

        return itemViewholder;
    }

    @Override
    public void onBindViewHolder(final @NonNull ItemViewHolder theViewHolder, int index)
    {
        // The last position is the event-button item. Any other index is a valid index into tasks,
        // because getItemCount adds exactly one.
        if (index != getItemCount() - 1)
        {
            // All four channel icons are hidden first so that icons left over from a reused holder
            // do not stay visible. The loop at the end then shows only this task's channels.
            theViewHolder.channelIcon1.setVisibility(View.GONE);
            theViewHolder.channelIcon2.setVisibility(View.GONE);
            theViewHolder.channelIcon3.setVisibility(View.GONE);
            theViewHolder.channelIcon4.setVisibility(View.GONE);

            theViewHolder.taskGroup.setVisibility(View.VISIBLE);
            theViewHolder.eventButton.setVisibility(View.INVISIBLE);

            TaskEventApi.TaskItem task = tasks.get(index);
            // The value is scaled by 100 and truncated. For a fractional percent, 0.357 becomes
            // 35.
            theViewHolder.progressBar.setProgress((int)(task.percent * 100));;

            // The progress bar and the distance-to-goal text only apply to the "累積" type.
            theViewHolder.progressBar.setVisibility(task.storedType.equals("累積") ? View.VISIBLE : View.GONE);
            theViewHolder.statusText.setVisibility(task.storedType.equals("累積") ? View.VISIBLE : View.GONE);
            theViewHolder.statusText.setText(task.diffGoalDesc);

            // giftType 6 以數字表示，其他以 x 開頭表示
            theViewHolder.amountLabel.setVisibility(task.giftType == 6 ? View.VISIBLE : View.GONE);
            // Both texts are set every time, but only one is shown. Type 6 shows the formatted
            // number in the atlas label, and any other type shows "x" plus the value.
            theViewHolder.amountLabel.setText(amountFormat.format(task.itemValue));
            theViewHolder.quantityText.setVisibility(task.giftType == 6 ? View.GONE : View.VISIBLE);
            theViewHolder.quantityText.setText("x" + task.itemValue);

            // The "單筆" type puts its numeric goalPoint into the description template. Every other
            // type uses the prepared taskGoalPointDesc text, and "累積" then hides the description.
            if (task.storedType.equals("單筆"))
                theViewHolder.descriptionText.setText(Html.fromHtml(context.getString(2131755153, task.goalPoint)));
            else
                theViewHolder.descriptionText.setText(Html.fromHtml(context.getString(2131755153, task.taskGoalPointDesc)));
            theViewHolder.descriptionText.setVisibility(task.storedType.equals("累積") ? View.GONE : View.VISIBLE);

            // The badge appears only for "累積群組".
            theViewHolder.badgeGroup.setVisibility((task.storedType.equals("累積群組")) ? View.VISIBLE : View.GONE);

            // 價格
            theViewHolder.priceText.setText(task.totalAmount + "元");
            theViewHolder.priceText.setVisibility(View.VISIBLE);

            // Each of the four storedType values has its own title string, and only "累積" fills its
            // template with the type and the goal.
            if (task.storedType.equals("單筆群組"))
                theViewHolder.titleText.setText(Html.fromHtml(context.getString(2131755149)));
            else if (task.storedType.equals("單筆"))
                theViewHolder.titleText.setText(Html.fromHtml(context.getString(2131755150)));
            else if (task.storedType.equals("累積群組"))
                theViewHolder.titleText.setText(Html.fromHtml(context.getString(2131755151)));
            else if (task.storedType.equals("累積"))
                theViewHolder.titleText.setText(Html.fromHtml(context.getString(2131755152, task.storedType, task.goalPoint)));

            theViewHolder.subtitleText.setText(task.prizeDesc);
            // Grouped tasks, those with groupId above 0, keep the subtitle's space but do not show
            // its text. They also load the largest item picture instead of the single item
            // picture.
            theViewHolder.subtitleText.setVisibility((task.groupId > 0) ? View.INVISIBLE : View.VISIBLE);

            Glide.with(theViewHolder.iconImage)
                    .load((task.groupId > 0)? task.maxItemPicUrl : task.itemPicUrl)
                    .into(theViewHolder.iconImage);

            // 金流 icon
            for (TaskEventApi.ChannelName channelName : task.channelList)
            {
                // Channel names are lowercased to match the lowercase enum names in CHANNEL_NAMES.
                int idx = ArrayHelper.indexOf(CHANNEL_NAMES, channelName.channelName.toLowerCase());
                theViewHolder.channelIcons.get(idx).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            theViewHolder.channelIcon1.setVisibility(View.GONE);
            theViewHolder.channelIcon2.setVisibility(View.GONE);
            theViewHolder.channelIcon3.setVisibility(View.GONE);
            theViewHolder.channelIcon4.setVisibility(View.GONE);
            theViewHolder.subtitleText.setVisibility(View.GONE);

            theViewHolder.statusText.setVisibility(View.GONE);
            theViewHolder.amountLabel.setVisibility(View.GONE);
            theViewHolder.quantityText.setVisibility(View.GONE);
            theViewHolder.descriptionText.setVisibility(View.GONE);
            theViewHolder.priceText.setVisibility(View.GONE);
            theViewHolder.badgeGroup.setVisibility(View.GONE);

            theViewHolder.progressBar.setVisibility(View.GONE);
            // Setting the group to INVISIBLE instead of GONE keeps the card's layout space while
            // only the event button is shown.
            theViewHolder.taskGroup.setVisibility(View.INVISIBLE);
            theViewHolder.eventButton.setVisibility(View.VISIBLE);

            RequestBuilder<Drawable> request = Glide.with(theViewHolder.eventButton)
                    .load("https://cdn.gameportal.example//Html/Images/DynamicPages/MobileApp/bank/PointBuy/eventBtn.png");
            // The same drawable is used as placeholder and as error image, so the button is never
            // blank.
            request.placeholder(2131232152)
                    .error(2131232152)
                    .into(theViewHolder.eventButton);
        }
    }

    @Override
    public int getItemCount()
    {
        // Returns one more than the task count to make room for the trailing event-button item. An
        // empty list still reports 1.
        return tasks.size() + 1;
    }

    public void replaceTasks(List<TaskEventApi.TaskItem> data)
    {
        // Fills the same list object the adapter was built with, so the adapter and its caller
        // keep one shared list. The caller must call notifyDataSetChanged afterwards.
        tasks.clear();
        tasks.addAll(data);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Always returns the default single type, so task items and the button item share one
        // holder type.
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(OnItemClickListener theCallback)
    {
        clickListener = theCallback;
    }
    public interface OnItemClickListener
    {
        void onItemClick(View view);
    }
}
