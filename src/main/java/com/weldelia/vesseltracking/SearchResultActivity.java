/*
 * Lists the vessels whose name starts with the text passed in the launching intent, using a
 * Firebase-backed adapter, and opens the details screen for the tapped row. The adapter is created
 * in onCreate and cleaned up in onDestroy.
 */
package com.weldelia.vesseltracking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldelia.vesseltracking.adapter.SearchVesselAdapter;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;

public class SearchResultActivity extends BaseActivity {
    Firebase allVesselRef;
    private String vesselToSearch;
    ListView mListViewSearchResult;
    SearchVesselAdapter mSearchVesselAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initializeScreen();
        // The search text is used exactly as given, with no case change, so it must match the case
        // of stored names.
        vesselToSearch = getIntent().getStringExtra(Constants.KEY_VALUE_TO_SEARCH);
        allVesselRef = new Firebase(Constants.FIREBASE_URL_ALL);
        // startAt and endAt bound a prefix range. '~' sorts after letters, digits and space, so
        // "ALPHA" matches from "ALPHA" up to "ALPHA~", which includes "ALPHA STAR".
        mSearchVesselAdapter = new SearchVesselAdapter(this, Vessel.class, R.layout.single_autocomplete_item, allVesselRef.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME)
                .startAt(vesselToSearch).endAt(vesselToSearch + "~"));
        mListViewSearchResult.setAdapter(mSearchVesselAdapter);
        mListViewSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Vessel vessel = mSearchVesselAdapter.getItem(position);
                if (vessel != null){
                    // The row's Firebase key, not its list position, identifies the vessel for the
                    // details screen.
                    String vesselId = mSearchVesselAdapter.getRef(position).getKey();
                    Intent intent = new Intent(SearchResultActivity.this, VesselDetailsActivity.class);
                    intent.putExtra(Constants.KEY_VESSEL_ID,vesselId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Releases the listener of the result adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearchVesselAdapter.cleanup();
    }

    public void initializeScreen() {
        mListViewSearchResult = findViewById(R.id.list_view_search_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.search_result_title);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The up arrow is enabled only when an action bar was actually installed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
