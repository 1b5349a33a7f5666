/*
 * Shows a floating action menu for one chat message, titled with the sender's nickname, whose rows
 * let the user copy the message body or report it. The constructor builds the list of row labels
 * and the inner adapter renders them. A row tap is dispatched purely by its position, so row 0
 * must stay the copy entry and row 1 the report entry. Reporting closes this menu and opens a
 * two-button confirmation, and only its right button writes a log line combining the current
 * member id, the other user's id and the message body.
 */
package sgt.o8app.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvitix.laozi.R;

import app.util.AppLogger;

import java.util.ArrayList;

import sgt.o8app.message.ChatMessage;
import sgt.utils.website.model.GameBase;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ChatMessageDialog extends Dialog {

    private ChatMessage message;

    private TextView titleView;
    private RecyclerView recyclerView;
    private GameBase user;
    private ArrayList<String> items = new ArrayList<>();
    private boolean canReport;

    /**
     * Only captures the three arguments and passes them unchanged to the public constructor; no
     * checks are made.
     */
    public static class Builder {
        private ChatMessage message;
        private GameBase user;
        private boolean canReport;

        public Builder(ChatMessage message, GameBase user, boolean canReport) {
            this.message = message;
            this.user = user;
            this.canReport = canReport;
        }

        public ChatMessageDialog create(Context context) {
            return new ChatMessageDialog(context, message, user, canReport);
        }
    }

    /**
     * All view setup happens here rather than in onCreate, so the window is sized and the list
     * filled as soon as the object exists; u must be non-null because its nickname is read right
     * away.
     */
    public ChatMessageDialog(Context context, ChatMessage m, GameBase u, boolean canReport) {
        super(context, R.style.FloatingDialog);

        this.message = m;
        this.user = u;
        this.canReport = canReport;

        this.setContentView(R.layout.layout_common_message_dialog);

        WindowManager windowManager = getWindow().getWindowManager();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Width is 90% of the screen's pixel width, truncated to int: on a 1080 px wide display
        // the dialog is 972 px wide, and its height follows the content.
        p.width = (int) (displayMetrics.widthPixels * 0.9);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);

        this.recyclerView = (RecyclerView) this.findViewById(R.id.chat_message_recycler_view);
        this.titleView = (TextView) this.findViewById(R.id.chat_message_dialog_title);

        this.recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        this.titleView.setText(u.nickname);

        // Copy is always added first; onClick maps position 0 to copying, so inserting a row ahead
        // of it would change what each tap does.
        this.items.add(context.getString(R.string.common_copy));

        if (!canReport) {
            this.items.add(context.getString(R.string.btn_chat_message_report));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MessageAdapter(this.items));

        // A tap outside the dialog closes it without copying or reporting.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Puts the text on the system clipboard as plain text labelled "message", replacing what was
     * there before.
     */
    private void copyToClipboard(String msg) {
        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("message", msg);

        //設置剪切板的內容
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Shows the same list instance the dialog filled, so the rows are exactly the labels added in
     * the constructor.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ItemHolder> {
        private ArrayList<String> items;

        public MessageAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_common_message, parent, false);
            ItemHolder holder = new ItemHolder(view);

            // The holder itself is the click listener, so each row handles its own tap using its
            // current position.
            view.setOnClickListener(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            holder.titleText.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleText;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);

                this.titleText = itemView.findViewById(R.id.chat_message_adapter_title);
            }

            @Override
            public void onClick(View v) {
                // The layout position alone picks the action; any position above 1 falls to the
                // default branch and does nothing.
                int position = getLayoutPosition();

                switch (position) {
                    case 0:
                        copyToClipboard(message.getBody());
                        Toast.makeText(getContext(), getContext().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        dismiss();
                        break;
                    case 1:
                        // The menu is dismissed before the confirmation is built, so the two
                        // dialogs are never on screen together.
                        dismiss();

                        // The left icon cancels and the right icon confirms; NewCommonDialog
                        // reports which one was tapped through the WitchBtn value.
                        new NewCommonDialog.DialogBuilder(getContext().getString(R.string.report_confirm_title), R.mipmap.btn_cancel_1, R.mipmap.btn_confirm_1).create(getContext(), new NewCommonDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(NewCommonDialog dialog, NewCommonDialog.WitchBtn type) {
                                switch (type) {
                                    // Only RIGHT (confirm) sends the report log, containing both
                                    // member ids and the message body. Any other button just
                                    // closes the confirmation.
                                    case RIGHT:
                                        AppLogger.debugAndSend(
                                                "ChatMessageReport",
                                                "MemberID:" + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + " otherID: " + user.memberId + " msg: " + message.getBody());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
