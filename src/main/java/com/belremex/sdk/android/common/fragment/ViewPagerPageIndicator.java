/*
 * Draws one dot per page and colours the dot at the selected index, which it keeps in a field.
 * Page count and dot sizes come from the arguments, so the fragment must be created through
 * newInstance before its view or setSelected is used. setSelected compares the old and new index
 * to tell a listener when the selection enters or leaves the last page, then repaints; before the
 * view exists it only stores the index.
 */
package com.belremex.sdk.android.common.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belremex.sdk.android.common.R;

/**
 * A row of dots, one per page of a pager, the current page's dot coloured. The parent fragment
 * (or else the activity), when it is an {@link IndicatorListener}, hears when the last page gets
 * or loses the selection.
 */
public class ViewPagerPageIndicator extends Fragment {

    private static final String KEY_PAGE_COUNT = "PAGE_COUNT";
    private static final String KEY_DOT_SIZE = "DOT_SIZE";
    private static final String KEY_DOT_MARGIN = "DOT_MARGIN";

    private View[] dots;
    /**
     * Starts at 0, so the first dot is coloured until setSelected says otherwise.
     */
    private int selected;

    public interface IndicatorListener {
        void onLastItemSelected();

        void onLastItemDeselected();
    }

    /**
     * @param dotSize   dot diameter in dp
     * @param dotMargin space between dots in dp
     */
    public static ViewPagerPageIndicator newInstance(int pageCount, int dotSize, int dotMargin) {
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_COUNT, pageCount);
        args.putInt(KEY_DOT_SIZE, dotSize);
        args.putInt(KEY_DOT_MARGIN, dotMargin);
        ViewPagerPageIndicator fragment = new ViewPagerPageIndicator();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels and truncates: 8 dp at density 2.625 gives 21 px.
        int size = (int) (getArguments().getInt(KEY_DOT_SIZE) * density);
        int margin = (int) (getArguments().getInt(KEY_DOT_MARGIN) * density);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        dots = new View[getArguments().getInt(KEY_PAGE_COUNT)];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half the margin on each side puts a full margin between neighbours; an odd value
            // loses a pixel, so 5 px gives 2 + 2.
            params.setMargins(margin / 2, 0, margin / 2, 0);
            row.addView(dots[i], params);
        }
        showSelection();
        return row;
    }

    public void setSelected(int position) {
        int count = getArguments().getInt(KEY_PAGE_COUNT);
        // The parent fragment is preferred; when one exists but isn't a listener, the activity is
        // not asked.
        Object parent = getParentFragment() != null ? getParentFragment() : getActivity();
        if (parent instanceof IndicatorListener) {
            // Only a change of state fires: with three pages, 0 to 2 calls onLastItemSelected, 2
            // to 1 calls onLastItemDeselected, and 2 to 2 calls neither. With one page the start
            // index 0 is already the last, so nothing fires.
            if (position == count - 1 && selected != count - 1) {
                ((IndicatorListener) parent).onLastItemSelected();
            } else if (position != count - 1 && selected == count - 1) {
                ((IndicatorListener) parent).onLastItemDeselected();
            }
        }
        selected = position;
        showSelection();
    }

    private void showSelection() {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ContextCompat.getColor(getContext(),
                    i == selected ? R.color.page_indicator_selected : R.color.page_indicator_normal));
            dots[i].setBackground(dot);
        }
    }
}
