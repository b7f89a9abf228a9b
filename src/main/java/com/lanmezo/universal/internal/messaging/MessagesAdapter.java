/*
 * Shows a list of messages, each as one TextView. Incoming messages are start-aligned in the
 * view's original color, and outgoing ones are end-aligned in a separate color. Messages are only
 * appended, through addMessages or addMessage, and each call sends an insert notification. The
 * adapter passes its click and long-click listeners to every holder at bind time. Each holder
 * forwards taps to them only while it has a message, an adapter position and no text selection,
 * and drops them again when it is recycled.
 */
package com.lanmezo.universal.internal.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmezo.universal.R;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

    @NonNull
    private final List<Message> messages = new ArrayList<>();
    private OnMessageClickListener onMessageClickListener;
    private OnMessageLongClickListener onMessageLongClickListener;

    void setOnMessageClickListener(@Nullable OnMessageClickListener listener) {
        this.onMessageClickListener = listener;
    }

    void setOnMessageLongClickListener(@Nullable OnMessageLongClickListener listener) {
        this.onMessageLongClickListener = listener;
    }


    /**
     * The view type is itself a layout resource id and is inflated directly; only
     * MessageViewHolder.LAYOUT yields a holder.
     */
    @Override public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(viewType, parent, false);
        if (viewType == MessageViewHolder.LAYOUT) {
            return new MessageViewHolder(view);
        }

        return null;
    }

    @Override public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.onBind(messages.get(position), onMessageClickListener, onMessageLongClickListener);
    }

    @Override public void onViewRecycled(MessageViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onUnbind();
    }

    @Override public int getItemCount() {
        return messages.size();
    }

    /**
     * A non-null message maps to the message layout id, and a null entry maps to -1.
     */
    @Override public int getItemViewType(int position) {
        Message item = getItem(position);

        return item != null
                ? MessageViewHolder.LAYOUT
                : -1;
    }

    private Message getItem(int position) {
        return messages.get(position);
    }

    /**
     * Appends after the current end and notifies that range. For example, with 3 existing and 2
     * new items, positions 3 and 4 are reported. Empty input returns before any notification.
     */
    void addMessages(@NonNull List<Message> messages) {
        if (messages.isEmpty()) {
            return;
        }

        int size = this.messages.size();

        this.messages.addAll(messages);

        notifyItemRangeInserted(size, messages.size());
    }

    void addMessage(@NonNull Message message) {
        messages.add(message);

        // The new message's index is size minus one once it has been added.
        notifyItemInserted(messages.size() - 1);
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {

        protected final TextView text;
        private final int defaultTextColor;

        /**
         * itemView must be a TextView. Its starting color is saved so that a reused holder that
         * last showed an outgoing message can go back to it for incoming ones.
         */
        MessageViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
            defaultTextColor = text.getCurrentTextColor();
        }

        static final int LAYOUT = R.layout.universal_item_message;
        private OnMessageClickListener onMessageClickListener;
        private OnMessageLongClickListener onMessageLongClickListener;

        @Nullable
        protected Message message;

        /**
         * Taps are forwarded only while a message is bound, the holder has an adapter position,
         * and the text has neither a selection nor a cursor (both ends -1).
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override public void onClick(@NonNull View v) {

                if(message != null && onMessageClickListener != null
                   && getAdapterPosition() != RecyclerView.NO_POSITION
                   && text.getSelectionStart() == -1
                   && text.getSelectionEnd() == -1) {
                    onMessageClickListener.onMessageClick(message, MessageViewHolder.this);
                }
            }
        };

        /**
         * Returns false when the checks fail, so the long press is left unconsumed for the view's
         * own handling.
         */
        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override public boolean onLongClick(@NonNull View v) {
                if(message != null && onMessageLongClickListener != null
                   && getAdapterPosition() != RecyclerView.NO_POSITION
                   && text.getSelectionStart() == -1
                   && text.getSelectionEnd() == -1) {
                    return onMessageLongClickListener.onMessageLongClick(message, MessageViewHolder.this);
                }

                return false;
            }
        };

        /**
         * Listeners are installed only when non-null, so a holder bound without a listener keeps
         * whatever view listener it already had.
         */
        protected void onBind(@NonNull Message message,
                              @Nullable OnMessageClickListener onMessageClickListener,
                              @Nullable OnMessageLongClickListener onMessageLongClickListener) {
            this.message = message;
            text.setText(message.content());

            if (onMessageClickListener != null) {
                text.setOnClickListener(onClickListener);
                this.onMessageClickListener = onMessageClickListener;
            }

            if (onMessageLongClickListener != null) {
                text.setOnLongClickListener(onLongClickListener);
                this.onMessageLongClickListener = onMessageLongClickListener;
            }

            // Gravity and color are reset on every bind because holders are reused across both
            // message kinds; a message of neither kind keeps the previous styling.
            if (message instanceof Message.Incoming) {
                text.setGravity(Gravity.START);
                text.setTextColor(defaultTextColor);
            }
            else if (message instanceof Message.Outgoing){
                text.setGravity(Gravity.END);
                text.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.universal_messages_outgoing_text));
            }
        }

        /**
         * Called from onViewRecycled. It detaches listeners and drops the message so that a
         * recycled view cannot report clicks for its old message.
         */
        void onUnbind() {
            if(onMessageClickListener != null) {
                text.setOnClickListener(null);
                onMessageClickListener = null;
            }

            if(onMessageLongClickListener != null) {
                text.setOnLongClickListener(null);
                onMessageLongClickListener = null;
            }

            text.setText(null);
            message = null;
        }
    }

    public interface OnMessageClickListener {
        void onMessageClick(@NonNull Message message, @NonNull MessageViewHolder holder);
    }

    public interface OnMessageLongClickListener {
        /**
         * The return value tells the view whether the long press was consumed.
         */
        boolean onMessageLongClick(@NonNull Message message, @NonNull MessageViewHolder holder);
    }
}
