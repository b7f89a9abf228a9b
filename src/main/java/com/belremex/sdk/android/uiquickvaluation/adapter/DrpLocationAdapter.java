/*
 * Shows DRPLocationItem entries in a spinner-style widget, with each row showing the item's name.
 * getView builds or reuses a row held in a small ViewHolder, then sets its text. The list passed
 * to the constructor goes both to ArrayAdapter and to this class, so both read the same items.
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

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;

import java.util.List;

public class DrpLocationAdapter extends ArrayAdapter<DRPLocationItem> {

    private Context context;
    private List<DRPLocationItem> listOfLocations;

    public DrpLocationAdapter(@NonNull Context context,
                              int resource,
                              @NonNull List<DRPLocationItem> listOfLocations) {
        super(context, resource, listOfLocations);

        this.context = context;
        this.listOfLocations = listOfLocations;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) LayoutInflater.from(getContext());
            // Uses the platform dropdown row layout whatever resource was passed to the
            // constructor. ArrayAdapter keeps that resource for its own views.
            view = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            holder.txtName = view.findViewById(android.R.id.text1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Runs for both new and recycled rows, so a reused row always shows the name at its
        // current position.
        holder.txtName.setText(listOfLocations.get(position).getName());

            return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Delegates to ArrayAdapter, which builds dropdown rows from the item's toString() rather
        // than from getName().
        return super.getDropDownView(position, convertView, parent);
    }

    private static class ViewHolder {
        TextView txtName;
    }
}
