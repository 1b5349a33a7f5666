/*
 * Shows a horizontal strip of serial-number top-up tasks under a countdown label, and hides itself
 * whenever the data cannot be shown. The data arrives in two steps. loadEventData asks for the
 * event of the current month. A successful reply with resultCode 1 starts a task-list request for
 * that event id. The task-list reply fills the adapter, stores the event page URL and restarts the
 * countdown. Both error callbacks set the view to GONE, and every row click opens that stored URL
 * in WebViewActivity.
 */
package sgt.o8app.ui.op;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.binding.RecyclerTextBaseBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.webapi.EventPageParams;
import app.webapi.TaskEventApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sgt.o8app.ui.common.WebViewActivity;
import sgt.utils.website.request.EventDataRequest;
import sgt.utils.website.request.TaskListRequest;

public class OpSerialNumberAd extends ConstraintLayout
{
    private RecyclerTextBaseBinding binding;
    /**
     * Each successful task-list reply replaces this list. The first list is handed to the adapter
     * as its own backing list, and later replies are copied into the adapter through replaceTasks.
     */
    private List<TaskEventApi.TaskItem> taskList;
    private OpSerialNumberAdRecyclerViewAdapter adapter;
    private CountDownTimer timer;

    /**
     * Stays empty until a task-list reply succeeds, so a click before then passes an empty URL to
     * the web view.
     */
    private String eventUrl = "";

    public OpSerialNumberAd(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493218, this);

        // This second inflation is attached to the view and becomes the binding that gives access
        // to recyclerView, icon and label.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), 2131493221, this, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);

        taskList = new ArrayList<>();

        // The same drawable is used as placeholder and as error image, so the title slot is never
        // blank while the image loads or if it fails.
        RequestBuilder<Drawable> request = Glide.with(binding.icon)
                .load("https://cdn.gameportal.example//Html/Images/DynamicPages/MobileApp/bank/PointBuy/SNTitleBox.png")
                .placeholder(getResources().getDrawable(2131232153));
        request.error(getResources().getDrawable(2131232153))
                .into(binding.icon);
    }

    /**
     * Builds the URL from the current time in the default time zone. The first slot takes the
     * four-digit year, and the second takes the two-digit year followed by the two-digit month, so
     * the template always yields a six-digit code before "0101".
     */
    private String getEventDataUrl()
    {
        DateFormat yearFormat = new SimpleDateFormat("yyyy");
        DateFormat yearCodeFormat = new SimpleDateFormat("yy");
        DateFormat monthFormat = new SimpleDateFormat("MM");
        Date now = new Date(System.currentTimeMillis());
        return String.format("https://static.gameportal.example/Event/AT/%s/E02_%s0101/?tabNum=0&isNone=0", yearFormat.format(now), yearCodeFormat.format(now) + monthFormat.format(now));
    }

    public void loadEventData()
    {
        EventDataRequest request = new EventDataRequest(eventDataCallback);
        request.setParameter(this.getEventDataUrl());
        request.send();
    }

    EventDataRequest.EventDataListener eventDataCallback = new EventDataRequest.EventDataListener()
    {
        @Override
        public void onError(String error)
        {
            AppLogger.debug("GetEventDataRequest response Error:\n" + error);
            setVisibility(GONE);
        }

        @Override
        public void onSuccess(EventPageParams.EventResult response)
        {
            // Only resultCode 1 continues the chain. The event id from this reply is the only link
            // to the task-list request.
            if (response.resultCode == 1)
            {
                // 取得 TaskList
                TaskListRequest taskRequest = new TaskListRequest(taskListCallback);
                taskRequest.setParameter(response.eventId);
                taskRequest.send();
            }

            // The view is shown before any tasks arrive. It can later be hidden again by an empty
            // task list or by a task-list error.
            setVisibility((response.resultCode == 1) ? VISIBLE : GONE);
        }
    };

    TaskListRequest.TaskListListener taskListCallback = new TaskListRequest.TaskListListener()
    {
        @Override
        public void onError(String error)
        {
            AppLogger.debug("GetTaskListRequest response Error:\n" + error);
            setVisibility(GONE);
        }

        @Override
        public void onSuccess(TaskEventApi.TaskListResult response)
        {
            if (response.resultCode == 1)
            {
                // A resultCode other than 1 changes nothing here, so the view keeps whatever
                // visibility it had.
                taskList = response.tasks;
                eventUrl = response.eventPageUrl;

                // The countdown value is read as seconds and turned into milliseconds for
                // CountDownTimer. For example, 3600 gives 3,600,000 ms, one hour.
                setTimer(response.tsFirstEndTime * 1000L);

                // The click listener must be set before setAdapter, because the adapter only
                // attaches it to holders it creates after that point.
                if (adapter == null)
                {
                    adapter = new OpSerialNumberAdRecyclerViewAdapter(getContext(), taskList, ScaledHelper.getMinScale());
                    adapter.setOnItemClickListener(itemClickListener);
                    binding.recyclerView.setAdapter(adapter);
                }
                else
                    adapter.replaceTasks(taskList);
                adapter.notifyDataSetChanged();// 更新 UI

                // An empty list hides the whole strip, even though the adapter would still show
                // its trailing event-button item.
                setVisibility((taskList.size() > 0) ? VISIBLE : GONE);
            }
        }
    };

    private void setTimer(long millis)
    {
        // The previous timer is cancelled first, so only one timer writes to the label after
        // repeated loads.
        if (timer != null)
            timer.cancel();

        timer =  new CountDownTimer(millis, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                binding.label.setText(formatCountdown(millisUntilFinished));
            }
            // No finish action is taken, so the label keeps the text from the last tick.
            public void onFinish()
            {
            }
        }.start();
    }

    public String formatCountdown(long millis)
    {
        int oneDay = 24 * 60 * 60 * 1000;           // 一天的毫秒數
        int oneHour = 60 * 60 * 1000;               // 一小時的毫秒數
        int oneMin = 60 * 1000;                     // 一分鐘的毫秒數

        // Each larger unit is subtracted in turn. For example, 90,061,000 ms gives 1 day, then 25
        // − 24 = 1 hour, then 1501 − 1440 − 60 = 1 minute, then 90061 − 86400 − 3600 − 60 = 1
        // second.
        int days = (int) (millis / oneDay);
        int hours = (int)(millis / oneHour - days * 24);
        int minutes = (int)(millis / oneMin - days * 24 * 60 - hours * 60);
        int seconds = (int)(millis / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);

        // The day field is padded to width 2, so the example above formats as " 1天01:01:01".
        return String.format(Locale.getDefault(), "%2d天%02d:%02d:%02d", days, hours, minutes, seconds);
    }

    private OpSerialNumberAdRecyclerViewAdapter.OnItemClickListener itemClickListener = new OpSerialNumberAdRecyclerViewAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view)
        {
            if (CommonUtils.isRapidClick())
                return; // 禁止點擊頻率過高

            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", "序號儲值活動");
            // Every row, including the trailing event button, opens the same event page.
            intent.putExtra("url", eventUrl);
            getContext().startActivity(intent);
        }
    };
}
