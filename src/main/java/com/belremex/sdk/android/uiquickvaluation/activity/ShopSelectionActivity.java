/*
 * Walks the user through choosing a state, then cities, then shops, to assign the claim's vehicle.
 * Loading the states fills the StateSelectionView, whose listener calls loadShops for each state
 * picked; loadShops stores that state's shops in locations and builds the city list from them. The
 * show button runs showShops, which saves the checked cities and lists the matching shop names.
 * The submit button runs submitAssignment, which saves the checked shops and requests assignments
 * for the state, cities and shops, then lists each result. Both lists narrow as the user types in
 * their filter boxes, and a failed request is shown as an error popup.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.QuickValAssignmentRequest;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.servicesquickvaluation.MsoAssignmentClient;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.CityListAdapter;
import com.belremex.sdk.android.uiquickvaluation.adapter.ShopListAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorRuntimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.util.ShopSelectionCacheService;
import com.belremex.sdk.android.uiquickvaluation.view.StateSelectionView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The repair shop: a state, the cities of its shops (filtered by name, "SELECT ALL" for every
 * one), then one shop of the chosen cities; the claim's vehicle is then assigned to it. The cities
 * and the shop chosen are kept for the next visit.
 */
public class ShopSelectionActivity extends LogSupportActivity {

    private MsoAssignmentClient client;
    private ShopSelectionCacheService cacheService;
    private StateSelectionView stateSelectionView;
    /**
     * Shops of the state last loaded; replaced whole by loadShops and read by showShops to match
     * cities.
     */
    private List<DRPLocationItem> locations = new ArrayList<>();
    private CityListAdapter cityAdapter;
    /**
     * Null until showShops runs for the current state; submitAssignment treats null as no shop
     * chosen.
     */
    private ShopListAdapter shopAdapter;
    /**
     * Cities checked at the last showShops; these are sent with the assignment, so checks changed
     * afterwards without pressing show again are not sent.
     */
    private ArrayList<String> selectedCities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_selection);
        setTitle(R.string.qv_choose_shop);
        client = new MsoAssignmentClient(ENVFactory.getInstance(this).getSHARED_ENV());
        // The cache is named per user, the user id followed by msoCache, so each user's saved
        // choices are stored apart.
        cacheService = new ShopSelectionCacheService(this, SalvorRuntimeVariableProvider.getCurrentUserId(this) + "msoCache");

        stateSelectionView = findViewById(R.id.qv_state_selection);
        // The view reports the first state as soon as states are set, so this listener, registered
        // before getStates, also loads the shops of the initial state.
        stateSelectionView.setOnStateSelectedListener(new StateSelectionView.OnStateSelectedListener() {
            @Override
            public void onStateSelected(StateItem state) {
                loadShops(state);
            }
        });
        // Each list gets its own filter box; the adapter is looked up on every change because
        // loadShops and showShops replace the adapters.
        filterOnTyping(R.id.qv_city_filter, R.id.qv_city_list);
        filterOnTyping(R.id.qv_shop_filter, R.id.qv_shop_list);
        findViewById(R.id.qv_show_shops).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShops();
            }
        });
        findViewById(R.id.qv_submit_assignment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAssignment();
            }
        });

        client.getStates(new BaseCCCAPIRequestCallback<List<StateItem>>() {
            @Override
            public TypeReference<List<StateItem>> getSuccessTypeReference() {
                return new TypeReference<List<StateItem>>() {
                };
            }

            @Override
            public void onSuccess(List<StateItem> states) {
                stateSelectionView.setStates(states);
            }

            @Override
            public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                MessageHelper.showPopupError(ShopSelectionActivity.this, result, t);
            }
        });
    }

    private void filterOnTyping(int filterId, final int listId) {
        ((EditText) findViewById(filterId)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A list without an adapter, such as the shop list before showShops, gives null
                // here and typing then filters nothing.
                Filterable adapter = (Filterable) ((ListView) findViewById(listId)).getAdapter();
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });
    }

    /**
     * The shops of the state, and their cities to choose from.
     */
    private void loadShops(StateItem state) {
        // Shops are requested by the state's name.
        client.getShopsByState(state.getName(), new BaseCCCAPIRequestCallback<List<DRPLocationItem>>() {
            @Override
            public TypeReference<List<DRPLocationItem>> getSuccessTypeReference() {
                return new TypeReference<List<DRPLocationItem>>() {
                };
            }

            @Override
            public void onSuccess(List<DRPLocationItem> result) {
                locations = result;
                List<String> cities = new ArrayList<>();
                // Collects distinct cities in first-seen order; for example, shops in cities A, B
                // and A give the city list A, B.
                for (DRPLocationItem location : locations) {
                    if (!cities.contains(location.getCity())) {
                        cities.add(location.getCity());
                    }
                }
                cityAdapter = new CityListAdapter(ShopSelectionActivity.this, cities);
                ((ListView) findViewById(R.id.qv_city_list)).setAdapter(cityAdapter);
                // Shops of the previous state no longer apply, so the shop adapter and list are
                // cleared, and show must be pressed again before submitting.
                shopAdapter = null;
                ((ListView) findViewById(R.id.qv_shop_list)).setAdapter(null);
            }

            @Override
            public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                MessageHelper.showPopupError(ShopSelectionActivity.this, result, t);
            }
        });
    }

    /**
     * The shops of the cities checked, of every city when none is.
     */
    private void showShops() {
        // Before any state's shops have loaded there are no cities to read.
        if (cityAdapter == null) {
            return;
        }
        // Copied into a new list, which both the cache and the later assignment request use.
        selectedCities = new ArrayList<>(cityAdapter.getSelectedCities());
        cacheService.saveSelectedCities(selectedCities);
        List<String> shops = new ArrayList<>();
        for (DRPLocationItem location : locations) {
            // An empty selection keeps every shop; with no city checked all shops of the state
            // appear, with only A checked just the shops in A.
            if (selectedCities.isEmpty() || selectedCities.contains(location.getCity())) {
                shops.add(location.getName());
            }
        }
        shopAdapter = new ShopListAdapter(this, shops);
        ((ListView) findViewById(R.id.qv_shop_list)).setAdapter(shopAdapter);
    }

    private void submitAssignment() {
        // Nothing is submitted until at least one shop is checked in a shop list built for the
        // current state.
        if (shopAdapter == null || shopAdapter.getSelectedShops().isEmpty()) {
            Toast.makeText(this, R.string.qv_choose_one_shop, Toast.LENGTH_LONG).show();
            return;
        }
        // The shop choice is saved before the request, so it stays cached even if the request
        // fails.
        cacheService.saveSelectedShops(shopAdapter.getSelectedShops());
        QuickValAssignmentRequest request = new QuickValAssignmentRequest();
        request.setState(stateSelectionView.getSelectedState().getName());
        // Cities as of the last showShops, an empty list when none was checked.
        request.setCities(selectedCities);
        request.setShops(new ArrayList<>(shopAdapter.getSelectedShops()));
        try {
            client.getAssignments(request, new BaseCCCAPIRequestCallback<List<SalvageAssignment>>() {
                @Override
                public TypeReference<List<SalvageAssignment>> getSuccessTypeReference() {
                    return new TypeReference<List<SalvageAssignment>>() {
                    };
                }

                @Override
                public void onSuccess(List<SalvageAssignment> assignments) {
                    StringBuilder text = new StringBuilder();
                    for (SalvageAssignment assignment : assignments) {
                        // One line per assignment; the newline is added only once text is
                        // non-empty, so the first line has no leading separator.
                        text.append(text.length() == 0 ? "" : "\n").append(getString(R.string.qv_assignment_done,
                                assignment.getShopName(), assignment.getStatus(), assignment.getAssignmentId()));
                    }
                    ((TextView) findViewById(R.id.qv_assignment_result)).setText(text);
                    setResult(RESULT_OK);
                }

                @Override
                public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                    MessageHelper.showPopupError(ShopSelectionActivity.this, result, t);
                }
            });
        } catch (Exception e) {
            // A failure raised while sending, not reported through onFailure, has no REST error
            // response to show.
            MessageHelper.showPopupError(this, null, e);
        }
    }
}
