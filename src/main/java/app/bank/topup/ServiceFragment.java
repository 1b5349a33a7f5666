/*
 * Shows the top-up payment services in a list, each row with an icon, a title and, for entries of
 * status 2, a subtitle and badge that also make the row unclickable. The list starts from
 * PaymentListManager's cached payments. Every resume refreshes it with a PaymentEnableRequest,
 * whose success replaces the cache and the contents of the shared services list before notifying
 * the adapter. Tapping an enabled row opens either a web page built from the entry's url or, for
 * id 26, the serial purchase screen. A request still pending is terminated on pause.
 */
package app.bank.topup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.util.AppLogger;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import app.webapi.GroupListParser.GroupItem;
import app.webapi.GroupListParser.GroupListResult;

import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.bank.PurchaseSerialActivity;
import sgt.o8app.ui.common.ViewScaler;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.op.OpSerialNumberAd;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.request.PaymentEnableRequest;

public class ServiceFragment extends BaseFragment {
    private View rootView = null;
    private ListView listView = null;
    /**
     * Same list object the adapter reads; the success callback clears and refills it in place, so
     * the adapter shows the new rows after notifyDataSetChanged.
     */
    private List<GroupItem> services = null;
    private ServiceAdapter adapter = null;
    /**
     * Holds only the in-flight request; both callbacks reset it to null, so onSafePause terminates
     * a request only while it is still pending.
     */
    private PaymentEnableRequest paymentRequest = null;
    private OpSerialNumberAd serialAd = null;


    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ServiceViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView subtitleView;
        private RelativeLayout badgeLayout;
        public ServiceViewHolder(
                ImageView icon, TextView title, TextView subtitle,RelativeLayout badgeLaout) {
            this.icon = icon;
            this.titleView = title;
            this.subtitleView = subtitle;
            this.badgeLayout = badgeLaout;
        }
    }

    private class ServiceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GroupItem> items;

        public ServiceAdapter(Context context, List<GroupItem> records) {
            this.inflater = LayoutInflater.from(context);
            this.items = records;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder vh;
            // A new row is inflated, scaled once by the minimum scale factor and tagged with its
            // holder; a recycled row reuses the tag and is not scaled again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_service, parent, false);
                vh = new ServiceViewHolder((ImageView)convertView.findViewById(R.id.icon_img)
                        ,(TextView)convertView.findViewById(R.id.title_txt)
                        ,(TextView)convertView.findViewById(R.id.sub_title_txt)
                        ,(RelativeLayout)convertView.findViewById(R.id.sub_title_rl));
                convertView.setTag(vh);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                vh = (ServiceViewHolder) convertView.getTag();
            }
            GroupItem item = items.get(position);
            vh.titleView.setText(item.name);
            //括号内文字改用指定字号
            if(item.id == 27 || item.id == 28) {
                SpannableStringBuilder builder = new SpannableStringBuilder(item.name);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.small_txt_size));
                builder.setSpan(sizeSpan, item.name.indexOf("("), item.name.indexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.titleView.setText(builder);
            }
            vh.icon.setImageDrawable(getResources().getDrawable(getIconRes(item.id)));
            // Both views are set in each branch because a recycled row may carry the other state.
            if (item.status == 2) {
                vh.subtitleView.setVisibility(View.VISIBLE);
                vh.badgeLayout.setVisibility(View.VISIBLE);
            } else {
                vh.subtitleView.setVisibility(View.GONE);
                vh.badgeLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {

            // Positions past the data, such as the footer's, are disabled.
            if (items.size() <= position) {
                return false;
            }
            GroupItem item = items.get(position);
            // A row is enabled only when its status is not 2 and it has a non-empty url or its id
            // is 26. For example, status 1 with an empty url and id 10 is disabled, which matches
            // the click handler doing nothing for such an entry.
            if (item.status != 2) {
                if (item.url == null || item.url.length() == 0) {
                    if (item.id != 26) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }



    private void setupViews() {
        listView = (ListView)rootView.findViewById(R.id.service_list);
        listView.setOnItemClickListener(itemClickListener);

        // The instruction text becomes a footer before bindAdapter sets the adapter; passing false
        // as isSelectable keeps the footer from being clicked.
        String infoStr = getResources().getString(R.string.payment_instruction);
        TextView txt = new TextView(getContext());
        txt.setText(infoStr);
        txt.setTextColor(getResources().getColor(R.color.grey_68));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_txt_size));
        listView.addFooterView(txt, null, false);

        bindAdapter();
        // Must be found here because onSafeResume calls loadEventData on it.
        serialAd = (OpSerialNumberAd)rootView.findViewById(R.id.activity_money_serial);
    }

    private void bindAdapter() {
        adapter = new ServiceAdapter(getContext(), services);
        listView.setAdapter(adapter);
    }

    /**
     * Maps a payment id to its icon; any id not listed falls back to the same icon as id 10.
     */
    private int getIconRes(int paymentId) {
        int iconResID;
        switch (paymentId) {
            case 10:
                iconResID  = R.drawable.icon_pay_card;
                break;
            case 11:
                iconResID =  R.drawable.icon_pay_game;
                break;
            case 32:
                iconResID = R.drawable.icon_pay_bank_transfer;
                break;
            case 27:
                iconResID = R.drawable.icon_pay_invoice_inquiry;
                break;
            case 28:
                iconResID = R.drawable.icon_pay_bill_inquiry;
                break;
            default:
                iconResID = R.drawable.icon_pay_card;
                break;
        }
        return iconResID;
    }

    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            // Ignores taps that CommonUtils reports as too quick after the previous one.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            GroupItem item = services.get(i);
            // A non-empty url is checked before the id, so an id 26 entry with a url opens the web
            // page. The url is appended to the base string from WebsiteFacade getValue(0), and the
            // entry name is passed as the title.
            if(item.url != null && item.url.length() > 0){
                String servicePath = WebsiteFacade.getInstance().getValue(0) + item.url;
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title",item.name);
                intent.putExtra("url",servicePath);
                startActivity(intent);
            } else if (item.id == 26) {
                //充值序號
                Intent intent = new Intent(getActivity(), PurchaseSerialActivity.class);
                startActivity(intent);
            }
        }
    };

    private PaymentEnableRequest.PaymentEnableListener paymentCallback =
            new PaymentEnableRequest.PaymentEnableListener() {
                @Override
                public void onError(String msg) {
                    paymentRequest = null;
                    ((NewMainActivity)getActivity()).dismissProgress();
                    ((NewMainActivity)getActivity()).showDialog(getString(R.string.network_error_msg), null, NewMainActivity.DialogType.MESSAGE);
                    AppLogger.error("PaymentEnableRequest response Error:\n"+msg);
                }

                @Override
                public void onSuccess(GroupListResult result) {
                    paymentRequest = null;
                    ((NewMainActivity)getActivity()).dismissProgress();
                    // Only result code 1 replaces the cache and the rows; any other code keeps the
                    // current rows and shows the network error dialog.
                    if(result.resultCode == 1) {
                        PaymentListManager.setPayments(result.groups);
                        services.clear();
                        services.addAll(PaymentListManager.getPayments());
                        adapter.notifyDataSetChanged();
                    } else {
                        ((NewMainActivity)getActivity()).showDialog(getString(R.string.network_error_msg), null, NewMainActivity.DialogType.MESSAGE);
                    }
                }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_money_service;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated and set up once per fragment instance and reused on later
        // calls; the list is built only when isNotReady returns false.
        if(rootView == null){
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if(!isNotReady()){
                services = PaymentListManager.getPayments();
                setupViews();
            }
        }

        // A reused root may still be attached to the previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onSafeResume() {
        ((NewMainActivity)getActivity()).showProgress(getString(R.string.get_info_tip));
        // Each resume shows progress and refetches the list with parameter 2; either callback
        // closes the progress.
        paymentRequest = new PaymentEnableRequest(paymentCallback);
        paymentRequest.setParameter(2);
        paymentRequest.send();

        //充值序号刷新
        serialAd.loadEventData();
    }

    @Override
    protected void onSafePause() {
        // Stops a request still in flight and clears the reference so a later pause does not
        // terminate it again.
        if(paymentRequest != null){
            paymentRequest.terminate();
            paymentRequest = null;
        }
    }
}
