/*
 * Shows StateItem entries in a spinner-style widget using the platform's simple dropdown row
 * layout. getView builds a row once, keeps its TextView in a ViewHolder tag, and rebinds the
 * item's name on every call. Dropdown rows are left to ArrayAdapter, which shares the same item
 * list passed to the constructor.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.uiquickvaluation.view.StateSelectionView;

import java.util.List;

public class StateListAdapter extends ArrayAdapter<StateItem> {

    private Context context;
    private List<StateItem> items;
    private StateSelectionView stateSelectionView;

    public StateListAdapter(@NonNull Context context,
                              int resource,
                              @NonNull List<StateItem> items,
                            StateSelectionView view) {
        super(context, resource, items);

        this.context = context;
        this.items = items;
        this.stateSelectionView = view;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) LayoutInflater.from(getContext());
            // Inflates the platform dropdown layout whatever resource was given to the
            // constructor. ArrayAdapter uses that resource only for its own views.
            view = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            holder.txtName = (TextView) view.findViewById(android.R.id.text1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Runs for both new and recycled rows, so a reused view shows the state at its current
        // position.
        holder.txtName.setText(items.get(position).getName());
            return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Delegates to ArrayAdapter, which fills dropdown rows from each StateItem's toString()
        // rather than from getName(). The open list can therefore differ from the selected view.
        return super.getDropDownView(position, convertView, parent);
    }

    private static class ViewHolder {
        TextView txtName;
    }
}
