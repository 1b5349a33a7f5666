/*
 * Shows the scratch cards on sale in a RecyclerView and opens the one tapped. onInitialize creates
 * the ScratchCardManager state, builds the list and sends GetScratchCardInfoRequest; a successful
 * reply replaces the cards and refreshes the adapter. Tapping a card stores it in
 * ScratchCardManager and starts LoadingActivity with the card's game and group. Releasing the
 * activity destroys that manager state and clears the static instance.
 */
package sgt.o8app.ui.game;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLogger;
import app.webapi.CardListParser;
import sgt.o8app.R;
import sgt.o8app.main.ScratchCardManager;
import sgt.o8app.ui.BaseActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.utils.website.request.GetScratchCardInfoRequest;

/**
 * The scratch card counter: lists the cards on sale (GetScratchCardInfo) and opens the chosen
 * card's game. The chosen card is kept in ScratchCardManager while this screen exists, because the
 * game asks for it (GameActivity, event 7). Back returns to the lobby, or to the page given as
 * "page_index".
 */
public class ScratchCardActivity extends BaseActivity {
    /**
     * Set in onInitialize and cleared on release only if it still points here.
     */
    private static ScratchCardActivity instance;

    /**
     * Read by the adapter and replaced only on the UI thread, inside the runnable in cardListener.
     */
    private final List<CardListParser.Card> cards = new ArrayList<>();
    private CardAdapter adapter = null;

    public static ScratchCardActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scratch_card;
    }

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected void onInitialize() {
        instance = this;
        // Paired with ScratchCardManager.destroy in onReleaseResources; it runs before any card
        // can be chosen.
        ScratchCardManager.create();
        findViewById(R.id.scratch_card_back).setOnClickListener(v -> returnToLobby());
        RecyclerView list = (RecyclerView) findViewById(R.id.scratch_card_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardAdapter();
        list.setAdapter(adapter);
        // cardListener is a field initializer, so it already exists when the request is sent here.
        new GetScratchCardInfoRequest(cardListener).send();
    }

    /**
     * Kept in a field: the request holds its listener weakly.
     */
    private final GetScratchCardInfoRequest.Listener cardListener =
            new GetScratchCardInfoRequest.Listener() {
        @Override
        public void onSuccess(CardListParser.CardListResult result) {
            // Only result code 1 fills the list; any other code is logged, and the cards already
            // shown stay.
            if (result.resultCode != 1) {
                AppLogger.warn("GetScratchCardInfo result: " + result.resultCode + " " + result.resultMsg);
                return;
            }
            runOnUiThread(() -> {
                cards.clear();
                cards.addAll(result.cards);
                adapter.notifyDataSetChanged();
            });
        }

        @Override
        public void onError(String msg) {
            AppLogger.error("GetScratchCardInfo response Error:\n" + msg);
        }
    };

    private void openCard(CardListParser.Card card) {
        // Stored before LoadingActivity starts, so the card is held before its game begins.
        ScratchCardManager.setCard(card);
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("game_id", card.gameId);
        intent.putExtra("group_id", card.groupId);
        intent.putExtra("join_type", GameActivity.JoinType.NORMAL.ordinal());
        intent.putExtra("page_index", 3);
        startActivity(intent);
    }

    private void returnToLobby() {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Returns to the tab named by this activity's own page_index extra, or to the game tab
        // when the caller passed none.
        intent.putExtra("page_index", getIntent().getIntExtra("page_index", NewMainActivity.Tab.GAME.ordinal()));
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnToLobby();
    }

    @Override
    protected void onReleaseResources() {
        ScratchCardManager.destroy();
        if (instance == this) {
            instance = null;
        }
    }

    private class CardAdapter extends RecyclerView.Adapter<CardHolder> {
        @NonNull
        @Override
        public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scratch_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CardHolder holder, int position) {
            CardListParser.Card card = cards.get(position);
            holder.name.setText(card.cardName);
            // The price is passed to the scratch_card_price string resource as its format
            // argument.
            holder.price.setText(getString(R.string.scratch_card_price, card.cardPrice));
            Glide.with(holder.image).load(card.mobileAppImgPath).into(holder.image);
            // The click listener is set on every bind, so a recycled row opens the card now at its
            // position, not the one it showed before.
            holder.itemView.setOnClickListener(v -> openCard(card));
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    private static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView price;

        CardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.scratch_card_image);
            name = view.findViewById(R.id.scratch_card_name);
            price = view.findViewById(R.id.scratch_card_price);
        }
    }
}
