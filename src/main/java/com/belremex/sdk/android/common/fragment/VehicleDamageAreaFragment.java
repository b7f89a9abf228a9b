/*
 * Builds the point-of-impact picker as rows of three clickable text cells, one cell per entry of
 * the area-name array, and keeps the chosen area number in a single field. Clicks and setSelected
 * both write that field and then repaint every cell, so the view shows the latest choice. A
 * selection made before the view exists is only stored, and onCreateView paints it once the cells
 * are built. The clickable flag is read at click time, so changing it also affects cells already
 * on screen.
 */
package com.belremex.sdk.android.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.sdk.android.common.R;

/**
 * The point of impact: the vehicle seen from above as a 3 x 3 grid of areas, numbered 1 (front
 * left) to 9 (rear right), of which one is selected; 0 is none. Each area view carries its number
 * as its tag.
 */
public class VehicleDamageAreaFragment extends LogSupportAppCompatFragment {

    /**
     * Area number 1..n of the chosen cell; 0, the default, matches no tag, so no cell is
     * highlighted.
     */
    private int selected;
    private boolean viewClickable = true;
    /**
     * Null until onCreateView runs; showSelection uses that to skip painting.
     */
    private TextView[] areas;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String[] names = getResources().getStringArray(R.array.poi_area_names);
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        areas = new TextView[names.length];
        LinearLayout row = null;
        for (int i = 0; i < names.length; i++) {
            // Opens a new row at i = 0, 3, 6, so row is always set before its first use; with nine
            // names, cells 1-3, 4-6 and 7-9 share a row.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A final copy per iteration, so each listener selects its own cell's number rather
            // than the loop's last value.
            final int area = i + 1;
            TextView view = new TextView(getContext());
            view.setText(names[i]);
            view.setTag(area);
            view.setGravity(Gravity.CENTER);
            view.setMinHeight(getResources().getDimensionPixelSize(R.dimen.poi_area_height));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickable) {
                        setSelected(area);
                    }
                }
            });
            // Zero width with weight 1 splits a row evenly between its cells; the margins are raw
            // pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(2, 2, 2, 2);
            row.addView(view, params);
            areas[i] = view;
        }
        showSelection();
        return grid;
    }

    /**
     * The areas start unclickable (a screen that only shows the point of impact until edited).
     */
    public void disableOnCreate() {
        viewClickable = false;
    }

    public void setSelected(int area) {
        selected = area;
        showSelection();
    }

    public int getSelected() {
        return selected;
    }

    public boolean getViewClickable() {
        return viewClickable;
    }

    public void setViewClickable(boolean clickable) {
        viewClickable = clickable;
    }

    private void showSelection() {
        if (areas == null) {
            return;
        }
        for (TextView area : areas) {
            // The tag set in onCreateView is unboxed and compared with the stored area number.
            boolean isSelected = (Integer) area.getTag() == selected;
            area.setBackgroundColor(ContextCompat.getColor(getContext(),
                    isSelected ? R.color.poi_area_selected : R.color.poi_area_normal));
        }
    }
}
