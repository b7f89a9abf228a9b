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

/**
 * List adapter of city names with checkboxes, where position 0 is always a "SELECT ALL" entry.
 * Selections are kept in selectedCities and restored from the per-user cache.
 */
public class CityListAdapter extends BaseAdapter implements Filterable{

    private List<String> listOfCities;
    private List<String> originalCities;
    private Context context;
    /**
     * Holds one checkbox per inflated row, in inflation order. Because recycled rows are never
     * added again, index 0 is the "SELECT ALL" box only when row 0 is inflated first.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ShopSelectionCacheService cacheService;

    protected SharedPreferences prefs;

    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView textView;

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

    private ArrayList<String> selectedCities = new ArrayList<>();

    /**
     * Adds "SELECT ALL" at index 0 of the caller's list itself, so the caller sees one more item.
     * A null list gives a count of zero and nothing is added.
     */
    public CityListAdapter(Context context, List<String> list) {
        this.listOfCities = list;
        addSelectAll();
        this.originalCities = listOfCities;
        this.context = context;
        selectedCities.clear();

        // The cache key is the current user id followed by "msoCache", so each user keeps separate
        // saved selections.
        cacheService = new ShopSelectionCacheService(context,
                SalvorRuntimeVariableProvider.getCurrentUserId(context) + "msoCache");
    }

    @Override
    public int getCount() {
        if (listOfCities != null){
            return listOfCities.size();
        }
        else{
            return 0;
        }
    }

    public ArrayList<String> getSelectedCities(){
        return selectedCities;
    }

    /*
    * A Helper Method to check any selections that were saved.
    * */
    public void restoreSelection(CheckBox cb) {
        // If the cached list has exactly one fewer entry than the full list, which is
        // every city without the "SELECT ALL" row, every known box is checked. Otherwise only cb
        // is checked, and only when its text is in the cache.
        ArrayList<String> cachedCities;

        cachedCities = cacheService.retrieveSelectedCities();
        if (cachedCities != null) {
            if (cachedCities.size() == originalCities.size() -1) {
                for (int n = 0; n < checkBoxes.size(); n++) {
                    checkBoxes.get(n).setChecked(true);
                }
            } else {
                String cityName = (String) cb.getText();
                if (cityName != null) {
                    if (cachedCities.contains(cityName)) {
                        cb.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the city name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Cache restore and listeners are set only when a row is first inflated. A recycled
     * convertView gets the label, city and check state of its new position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null){
            viewHolder = (ViewHolder)convertView.getTag();
            viewHolder.getTextView().setText(toCamelCase(listOfCities.get(position)));
            viewHolder.getCheckBox().setText(listOfCities.get(position));
            viewHolder.getCheckBox().setChecked(selectedCities.contains(listOfCities.get(position)));
        }
        else {
            View itemView = View.inflate(context, R.layout.activity_shop_selection_list_checkbox,  null);

            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            checkBoxes.add(checkBox);
            TextView textView = (TextView)itemView.findViewById(R.id.item_text);
            // The label shows the name in CamelCase form, while the checkbox text keeps the raw
            // list value so it matches the cached values and the filter.
            textView.setText(toCamelCase(listOfCities.get(position)));

            viewHolder = new ViewHolder(itemView);
            viewHolder.setCheckBox(checkBox);

            /*
             * The checkbox visually uses the list_name rather than the friendly_name.
             * The friendly_name is simply used for User Readable on the Button Text etc.
             * */
            viewHolder.checkBox.setText(listOfCities.get(position));

            /*
             * Before we build the List of SelectedCities, we will first check to see if there
             * are any selections in the cache; if any selections exist, we will loop through
             * all the CheckBoxes and compare each checkbox value to the 'selected' values
             * stored in the cache and restore the checkbox selections
             * */
            restoreSelection(viewHolder.checkBox);

            /*
             * Once we've begun restoring any previous selections we can start building a
             * List<String> of the cities that are now checked and are used in the
             * various functions and filters.
             * */
            if (selectedCities.contains(viewHolder.checkBox.getText().toString())) {
                viewHolder.checkBox.setChecked(true);
            } else if (viewHolder.checkBox.isChecked()) {
                selectedCities.add(viewHolder.checkBox.getText().toString());
            }

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox allCities;

                    allCities = ((CheckBox) view);

                    // This is a reference comparison, so it matches only when the checkbox text is
                    // the same String instance as the "SELECT ALL" literal placed in the list.
                    if(allCities.getText() == "SELECT ALL") {
                        if (allCities.isChecked()) {
                            for (int n = 0; n < checkBoxes.size(); n++) {
                                checkBoxes.get(n).setChecked(true);
                            }
                            for (String city : listOfCities) {
                                if (!"SELECT ALL".equals(city) && !selectedCities.contains(city)) {
                                    selectedCities.add(city);
                                }
                            }
                        } else {
                            for (int n = 0; n < checkBoxes.size(); n++) {
                                checkBoxes.get(n).setChecked(false);
                            }
                            selectedCities.removeAll(listOfCities);
                        }
                    }
                    else {
                        // Clicking any city clears "SELECT ALL", assuming it is checkBoxes index
                        // 0.
                        if(checkBoxes.get(0).isChecked()){
                            checkBoxes.get(0).setChecked(false);
                        }
                    }
                }
            });

            viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The check is reversed: it skips any text that is a substring of "SELECT
                    // ALL", which includes an empty string, so the select-all row is never added
                    // to selectedCities.
                    if ("SELECT ALL".contains(compoundButton.getText().toString())) {
                        return;
                    }
                    else {
                        if (b) {
                            if (!selectedCities.contains(compoundButton.getText().toString())) {
                                selectedCities.add(compoundButton.getText().toString());
                            }
                        } else {
                            // Removes every copy of the name, in case it was added more than once.
                            for (Iterator<String> iterator = selectedCities.iterator(); iterator.hasNext(); ) {
                                if (iterator.next().equals(compoundButton.getText().toString())){
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            });

            viewHolder.setTextView(textView);
            itemView.setTag(viewHolder);
            convertView = itemView;
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new CityFilter();
    }

    class CityFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty constraint returns the full list.
            if (constraint.length() == 0) {
                results.values = originalCities;
                results.count = originalCities.size();
            } else {
                ArrayList<String> tmp_filterList = new ArrayList<>();
                String filterString = constraint.toString().toLowerCase();

                String filterableString;

                for (int i = 0; i < originalCities.size(); i++) {
                    filterableString = originalCities.get(i);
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
            // Replaces the list reference; later filtering still starts from the full list.
            listOfCities = (ArrayList<String>) results.values;
            notifyDataSetChanged();

        }
    }

    /**
     * Clears and refills the current list in place. After a filter has run, this changes the
     * filter result list and not the caller's list. The "SELECT ALL" entry is not added back.
     */
    public void refresh(List<String> list) {
        listOfCities.clear();
        listOfCities.addAll(list);
        originalCities = listOfCities;
        notifyDataSetChanged();
    }

    /*
     * Prepends the "SELECT ALL" entry to the list of cities (items).
     */
    private void addSelectAll() {
        if (listOfCities != null) {
            listOfCities.add(0, "SELECT ALL");
        }
    }

    /**
     * Lowercases, splits on "_", and capitalises each part without any separator, so "NEW_YORK"
     * becomes "NewYork". An empty part, such as one from "A__B", throws on substring(0, 1).
     */
    private static String toCamelCase(final String init) {
        final StringBuilder ret = new StringBuilder();
        final String[] word = init.toLowerCase().split("_");
        for (String value : word) {
            ret.append(value.substring(0, 1).toUpperCase());
            ret.append(value.substring(1));
        }
        return ret.toString();
    }
}
