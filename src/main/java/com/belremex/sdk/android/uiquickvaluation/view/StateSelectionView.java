/*
 * Shows the states in a spinner and passes each selection to a single listener. setStates keeps
 * the list and sets a new adapter built from it, so every position the spinner reports indexes
 * that same list. After that the spinner reports its first item, which reaches the listener if one
 * is set.
 */
package com.belremex.sdk.android.uiquickvaluation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.StateListAdapter;

import java.util.List;

/**
 * The state in which shops are chosen: a labelled spinner of the states, which tells its listener
 * each state chosen (the first one once the states are set).
 */
public class StateSelectionView extends LinearLayout {

    public interface OnStateSelectedListener {
        void onStateSelected(StateItem state);
    }

    private final Spinner spinner;
    private List<StateItem> states;
    private OnStateSelectedListener listener;

    public StateSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_state_selection, this);
        spinner = findViewById(R.id.qv_state_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before a listener is set are dropped.
                if (listener != null) {
                    listener.onStateSelected(states.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnStateSelectedListener(OnStateSelectedListener listener) {
        this.listener = listener;
    }

    public void setStates(List<StateItem> states) {
        this.states = states;
        // The list is kept as given, so positions from the spinner index the entries the adapter
        // shows.
        spinner.setAdapter(new StateListAdapter(getContext(), android.R.layout.simple_spinner_item, states, this));
    }

    public StateItem getSelectedState() {
        int position = spinner.getSelectedItemPosition();
        // Null before setStates, or while the spinner has no selection and reports a negative
        // position (AdapterView.INVALID_POSITION).
        return states == null || position < 0 ? null : states.get(position);
    }
}
