/*
 * Shows member cards in a RecyclerView followed by one trailing footer row, and opens a web dialog
 * describing a card's type when its description text is tapped. The owner passes a list through
 * setCards and must then notify the adapter itself; getItemViewType and getItemCount together
 * decide which positions are cards and which is the footer. Each description tap builds a fresh
 * dialog and keeps it in cardDialog, so dismissCardDesc, called from the dialog's own action or
 * from outside, can close it and clear the field.
 */
package app.gamerecord;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.webapi.MemberListParser;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.ViewScaler;
import app.util.ScaledHelper;

public class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 1 (the footer alone) until setCards is called.
     */
    private List<MemberListParser.MemberEntry> cards = new ArrayList<>();
    /**
     * Holds the open description dialog, or null once dismissed; each new tap replaces whatever it
     * holds.
     */
    private ActivityDialog cardDialog = null;

    private final int cardViewType = 1;
    private final int footerViewType = 2;

    private final int loadingViewType = 1;

    public CardListAdapter() {
    }

    /**
     * Holds the footer layout, which needs no binding, so onBindViewHolder leaves it untouched.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private void showCardDesc(Context ctx, String type) {
        cardDialog = new ActivityDialog(ctx, ActivityDialog.Style.WEB_VIEW_WINDOWS, ScaledHelper.getMinScale());
        cardDialog.setActionListener(new ActivityDialog.EmptyActionListener() {
            @Override
            public void onAction() {
                super.onAction();
                dismissCardDesc();
            }
        });
        // The card's query account value, turned into a string by onCardClick, is passed as the
        // type query parameter.
        String url = "https://www.cardportal.example/MVC/NewWebsite/Member/MobileApp/CardDesc?type=" + type;
        cardDialog.showWebWindow("\u6211\u7684\u5361\u5225", url);
        cardDialog.show();
    }

    public void dismissCardDesc() {
        // Copies the field to a local, then dismisses and clears it, so a second call finds null
        // and does nothing.
        Dialog dialog = cardDialog;
        if (dialog != null) {
            dialog.dismiss();
            cardDialog = null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();

        // Only card rows are bound; the footer position falls through with nothing to set.
        if (type == cardViewType) {
            TextView accountText = holder.itemView.findViewById(R.id.subView_accountContent);
            TextView amountText = holder.itemView.findViewById(R.id.subview_amountContent);
            TextView nickNameText = holder.itemView.findViewById(R.id.subView_nicknameContent);
            TextView cardDescText = holder.itemView.findViewById(R.id.subView_cardDescContent);
            ImageView primaryImage = holder.itemView.findViewById(R.id.accountType_image);
            accountText.setText("\u5e33\u865f: " + cards.get(position).account);
            amountText.setText("\u8001\u5e63: " + cards.get(position).point);
            nickNameText.setText("\u66b1\u7a31: " + cards.get(position).nickName);
            primaryImage.setVisibility(cards.get(position).primaryAccount ? View.VISIBLE : View.GONE);
            cardDescText.setText(cards.get(position).vipLevelText);
            cardDescText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            // setFlags replaces every paint flag, which also clears anti-aliasing, so
            // anti-aliasing is switched back on after the underline is set.
            cardDescText.getPaint().setAntiAlias(true);
            // The listener keeps the position passed at bind time and uses it to look up that
            // card's query account.
            cardDescText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCardClick(cardDescText, position, view);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the card type gets the footer layout.
        if (viewType == cardViewType) {
            View body = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_card_list, parent, false);
            ViewScaler.scaleView(body, ScaledHelper.getMinScale());
            // RecyclerView.ViewHolder is abstract, so an anonymous subclass is created; its
            // toString only defers to the parent.
            return new RecyclerView.ViewHolder(body) {
                @NonNull
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }
        View body = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_layout, parent, false);
        return new FooterViewHolder(body);
    }

    private void onCardClick(TextView descText, int position, View view) {
        showCardDesc(descText.getContext(), String.valueOf(cards.get(position).queryAccount));
    }

    /**
     * Replaces the list reference without notifying; the caller calls notifyDataSetChanged
     * afterwards, as PortfolioCardFragment does.
     */
    public void setCards(List<MemberListParser.MemberEntry> cards) {
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: with 3 cards, positions 0 to 2 are cards and position 3
        // is the footer.
        return cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position < cards.size() ? cardViewType : footerViewType);
    }


}
