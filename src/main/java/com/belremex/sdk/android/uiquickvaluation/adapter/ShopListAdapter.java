/*
 * Lists shop names with checkboxes, lets the user filter them by substring, and caps how many can
 * be checked at once. selectedShops and selectionCount are shared by all rows. They are fed by
 * restored cache selections when a row is first inflated, and later by each row's check listener.
 * Cached picks come from a ShopSelectionCacheService keyed by the current user id plus "msoCache".
 * A recycled row detaches its listener before it is rebound, so rebinding never changes the count.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopListAdapter extends BaseAdapter implements Filterable{

    private List<String> listOfShops;
    private List<String> fullListOfShops;
    private Context context;
    private ShopSelectionCacheService cacheService;

    protected SharedPreferences prefs;

    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView textView;
        private CompoundButton.OnCheckedChangeListener listener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

    private ArrayList<String> selectedShops = new ArrayList<>();
    /**
     * Never changed in this class. With 1, checking a second shop is undone for as long as one
     * shop is selected.
     */
    private int selectionLimit = 1;
    /**
     * The number of shops checked, restored checks included.
     */
    private int selectionCount = 0;

    public ShopListAdapter(Context context, List<String> list) {
        this.listOfShops = list;
        // Both fields start as the caller's list object, so refresh() before any filtering clears
        // and refills the caller's list too.
        this.fullListOfShops = list;
        this.context = context;

        cacheService = new ShopSelectionCacheService(context,
                SalvorRuntimeVariableProvider.getCurrentUserId(context) + "msoCache");
    }

    @Override
    public int getCount() {
        if (listOfShops != null){
            return listOfShops.size();
        }
        else{
            return 0;
        }
    }

    /**
     * Returns the adapter's live list, not a copy, so it reflects later checks and unchecks.
     */
    public ArrayList<String> getSelectedShops(){
        return selectedShops;
    }

    /*
     * A Helper Method to check any selections that were saved.
     * */
    public void restoreSelection(CheckBox cb) {
        ArrayList<String> cachedShops;

        // Reads the cache each time a new row is inflated. Recycled rows take their state from
        // selectedShops instead.
        cachedShops = cacheService.retrieveSelectedShops();
        if (cachedShops != null) {
                String shopName = (String) cb.getText();
                if (shopName != null) {
                    if (cachedShops.contains(shopName)) {
                        cb.setChecked(true);
                    }

            }
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null){
            viewHolder = (ViewHolder)convertView.getTag();
            String shop = listOfShops.get(position);
            viewHolder.getTextView().setText(shop);
            // Detaching first keeps setChecked from firing the limit and count logic for a mere
            // rebind.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setText(shop);
            // Check state follows selectedShops. A shop that was dropped from it, or never added,
            // shows unchecked even if the cache lists it.
            viewHolder.checkBox.setChecked(selectedShops.contains(shop));
            // Reattaches the listener saved in the holder when the row was inflated.
            viewHolder.checkBox.setOnCheckedChangeListener(viewHolder.listener);
        }
        else {
            View itemView = View.inflate(context, R.layout.activity_shop_selection_list_checkbox,  null);

            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            TextView textView = (TextView)itemView.findViewById(R.id.item_text);
            textView.setText(listOfShops.get(position));

            viewHolder = new ViewHolder(itemView);
            viewHolder.setCheckBox(checkBox);

            viewHolder.checkBox.setText(listOfShops.get(position));

            /*
             * Before we build the List of selected shops, we will first check to see if there
             * are any selections in the cache and, if this checkbox value is among the
             * 'selected' values stored in the cache, restore its selection.
             * */
            restoreSelection(viewHolder.checkBox);

            /*
             * Once we've begun restoring any previous selections we can start building a
             * List<String> of the shops that are now checked.
             * */
            if (viewHolder.checkBox.isChecked()) {
                // Restored checks are counted before the listener is attached, so they bypass the
                // limit. With a limit of 1, one restored shop blocks any new check until it is
                // unchecked.
                selectedShops.add(viewHolder.checkBox.getText().toString());
                selectionCount++;
            }

            viewHolder.setTextView(textView);
            // Saving the listener in the holder lets recycled rows detach it and reattach it
            // around setChecked.
            viewHolder.checkBox.setOnCheckedChangeListener(viewHolder.listener = new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The setChecked(false) call below fires this listener again with b false;
                        // the shop is not selected, so the count stays.
                        if (selectionCount >= selectionLimit) {

                            // limit reached -> don't allow additional selections
                            compoundButton.setChecked(false);
                        } else {
                            // allow selection
                            selectionCount++;
                            // The box is already checked here, and CompoundButton ignores a
                            // setChecked to its current state, so this does not fire the listener
                            // again.
                            compoundButton.setChecked(true);
                            selectedShops.add(compoundButton.getText().toString());
                        }
                    } else {
                        // Only unchecking a selected shop lowers the count.
                        for (Iterator<String> iterator = selectedShops.iterator(); iterator.hasNext(); ) {
                            // Removes every entry equal to the box text and lowers the count once
                            // per removal. For example, a shop listed twice lowers the count by 2.
                            if (iterator.next().equals(compoundButton.getText().toString())){
                                iterator.remove();
                                selectionCount--;
                            }
                        }
                    }
                }
            });

            itemView.setTag(viewHolder);
            convertView = itemView;
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new ShopFilter();
    }

    class ShopFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The empty case returns fullListOfShops itself, not a copy. After publishing,
            // listOfShops and fullListOfShops are the same object again.
            if (constraint.length() == 0) {
                results.values = fullListOfShops;
                results.count = fullListOfShops.size();
            } else {
                ArrayList<String> tmp_filterList = new ArrayList<>();
                String filterString = constraint.toString().toLowerCase();

                String filterableString;

                for (int i = 0; i < fullListOfShops.size(); i++) {
                    filterableString = fullListOfShops.get(i);
                    // The match is a case-insensitive substring test. For example, constraint "AB"
                    // keeps "Tab Shop" and drops "Store".
                    if (filterableString.toLowerCase().contains(filterString)) {
                        tmp_filterList.add(filterableString);
                    }
                }

                results.values = tmp_filterList;
                results.count = tmp_filterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered list. An empty constraint brings back the full list.
            listOfShops = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Changes the current list in place, and after filtering that is the filter's list and not the
     * caller's; the refilled list becomes the full list.
     */
    public void refresh(List<String> list) {
        listOfShops.clear();
        listOfShops.addAll(list);
        fullListOfShops = listOfShops;
        notifyDataSetChanged();
    }
}
