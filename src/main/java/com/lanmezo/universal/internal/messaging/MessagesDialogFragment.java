/*
 * Dialog for in-call text chat, built from the Messaging of the current call. init wires an input
 * field, a send button and a bottom-stacked message list. The list starts with the stored messages
 * and any unsent draft. Sending appends the outgoing message locally, and incoming messages arrive
 * through the Rtcc event bus, registered in onCreate and unregistered in onDestroy. When the
 * fragment is destroyed it saves any leftover input back to Messaging as the pending draft for the
 * next instance.
 */
package com.lanmezo.universal.internal.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.annotation.KeepName;
import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.internal.ui.BaseDialogFragment;
import com.lanmezo.universal.internal.util.Ui;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Util;

import net.midanex.sdk.Event;
import net.midanex.sdk.Rtcc;

@KeepName
public class MessagesDialogFragment extends BaseDialogFragment
        implements TextWatcher,
                   View.OnFocusChangeListener,
                   TextView.OnEditorActionListener,
                   MessagesAdapter.OnMessageClickListener,
                   MessagesAdapter.OnMessageLongClickListener {

    /**
     * Tag used both to add the fragment and to look it up, so show and isShown agree on the same
     * instance.
     */
    private static final String FRAGMENT_TAG = MessagesDialogFragment.class.getSimpleName();

    private EditText editText;
    private ImageView send;
    private RecyclerView recyclerView;
    private MessagesAdapter adapter;
    private LinearLayoutManager layoutManager;
    private final Rtcc rtcc = Rtcc.instance();

    @NonNull
    private final Messaging messaging;
    private final Configuration configuration;

    /**
     * Adds a {@link MessagesDialogFragment} unless one is already present
     * @param fragmentManager which will be used to show the fragment
     */
    public static void show(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if(fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            ft.add(new MessagesDialogFragment(), FRAGMENT_TAG);
        }

        // The transaction is committed even if the activity state is already saved; a fragment
        // added then may not survive a state restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * True when the dialog is showing or the fragment is resumed; false when no fragment carries
     * the tag.
     */
    public static boolean isShown(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        if (fragment instanceof MessagesDialogFragment) {
            Dialog dialog = ((MessagesDialogFragment) fragment).getDialog();

            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }

        return fragment != null && fragment.isResumed();
    }

    public MessagesDialogFragment() {
        // Binds to the call returned by rtcc.call() at construction, and this instance keeps that
        // Messaging for its lifetime.
        this.messaging = Messaging.from(rtcc, rtcc.call().get());
        this.configuration = UniversalService.getConfiguration();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onUniversalMessageReceivedEvent to be called; it must be paired with the
        // unregister in onDestroy.
        rtcc.bus().register(this);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.universal_messages_dialog_title)
                .setIcon(R.drawable.universal_ic_close_black_24dp)
                .setView(R.layout.universal_dialog_messages)
                .create();

        // An AlertDialog's setView content exists only after the dialog is created, which show()
        // triggers, so init must come after it or findViewById would return null.
        dialog.show();
        init(dialog);

        return dialog;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        rtcc.bus().unregister(this);

        // Relies on init having run. Empty input is stored as null, so no blank draft is restored
        // later.
        Editable editable = editText.getText();
        messaging.setPending(TextUtils.isEmpty(editable) ? null : editable.toString());
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void init(Dialog dialog) {

        // Resizes the window for the soft keyboard and asks for the keyboard to be visible on
        // open.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View icon = dialog.findViewById(android.R.id.icon);

        if(icon != null) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dismiss();
                }
            });
        }

        send = dialog.findViewById(R.id.universal_messages_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                sendMessage();
            }
        });

        editText = dialog.findViewById(R.id.universal_messages_input);
        // Caps the input at a length defined in resources; longer pasted text is cut off.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getResources().getInteger(R.integer.universal_messages_max_input_length))});
        editText.setOnEditorActionListener(this);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        editText.requestFocus();

        String message = messaging.getPendingMessage();

        if(message != null) {
            editText.setText(message);
            // Places the cursor after the restored draft.
            editText.setSelection(editText.getText().length());
        }

        // The watcher only fires on a change, so this explicit call sets the send button's initial
        // state, disabled when no draft was restored.
        afterTextChanged(editText.getText());

        adapter = new MessagesAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        // Stacks items from the bottom, so the initial list starts at the newest message without a
        // scroll call.
        layoutManager.setStackFromEnd(true);

        recyclerView = dialog.findViewById(R.id.universal_messages_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Scrolls to the newest item on every insert once the list has laid out items. The initial
        // addMessages below happens before any layout, so its insert sees NO_POSITION and returns
        // early.
        RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                if(layoutManager.findLastVisibleItemPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        };

        adapter.registerAdapterDataObserver(dataObserver);
        adapter.setOnMessageClickListener(this);
        adapter.setOnMessageLongClickListener(this);
        adapter.addMessages(messaging.get());
    }

    @Override public void onFocusChange(final View view, boolean hasFocus) {

        if(hasFocus) {
            // Posting defers the keyboard request to a later turn of the UI thread, after the
            // focus change has settled.
            view.post(new Runnable() {
                @Override public void run() {
                    Ui.showSoftKeyboard(view);
                }
            });
        }
    }

    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override public void afterTextChanged(Editable editable) {
        send.setEnabled(!TextUtils.isEmpty(editable));
    }

    @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Handles the keyboard's send action like the send button; other actions fall through to
        // default handling.
        if (EditorInfo.IME_ACTION_SEND == actionId) {
            sendMessage();
            return true;
        }
        return false;
    }

    @Override public void onMessageClick(@NonNull Message message, @NonNull MessagesAdapter.MessageViewHolder holder) {

    }

    @Override public boolean onMessageLongClick(@NonNull Message message, @NonNull MessagesAdapter.MessageViewHolder holder) {
        // The application context is used for the clipboard and the toast. It returns true so that
        // the long press is consumed.
        Context context = getActivity().getApplicationContext();
        Util.copyToClipboard(context, message.content());
        Toast.makeText(context, R.string.universal_messages_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void sendMessage() {
        Editable editable = editText.getText();

        if(TextUtils.isEmpty(editable)) {
            return;
        }

        // Messaging creates the outgoing message, which is appended to the list here. Clearing the
        // input afterwards disables send again through afterTextChanged.
        Message.Outgoing message = messaging.send(editable.toString());
        adapter.addMessage(message);

        editable.clear();
    }

    @Event
    public void onUniversalMessageReceivedEvent(UniversalMessageReceivedEvent event) {
        // Marks the message read, since it is shown at once, then appends it, which scrolls the
        // list to it.
        event.message().read(true);
        adapter.addMessage(event.message());
    }
}
