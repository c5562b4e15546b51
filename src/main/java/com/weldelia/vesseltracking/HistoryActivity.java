/*
 * Lists the vessels stored under the FINI node, ordered by vessel name, with a search bar that
 * filters by name prefix. Each text change cleans up the current adapter and swaps in a new one.
 * Empty text restores the full list; other text uses a startAt/endAt range. The clear button fades
 * in once text appears and is hidden when the text empties. Tapping a row opens
 * HistoryVesselDetailActivity with that vessel's key. The list carries one header view, so tap
 * positions are shifted before indexing the adapter.
 */
package com.weldelia.vesseltracking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.arlib.floatingsearchview.util.adapter.TextWatcherAdapter;
import com.weldelia.vesseltracking.adapter.VesselAdapter;
import com.weldelia.vesseltracking.model.Vessel;
import com.weldelia.vesseltracking.utils.Constants;
import com.firebase.client.Firebase;

public class HistoryActivity extends BaseActivity {
    private final String LOG_TAG = HistoryActivity.class.getSimpleName();

    private ImageView ivBackButton;
    private ImageView ivClearButton;
    private EditText tvSearchInput;
    private VesselAdapter mHistoryVesselAdapter;
    private String mInput;
    /**
     * Reference to the FINI node; every adapter, filtered or not, is built from it.
     */
    Firebase vesselsFINI;

    /**
     * Holds one header view added in initializeScreen, which offsets every tap position by one.
     */
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        initializeScreen();

        vesselsFINI = new Firebase(Constants.FIREBASE_URL_FINI);

        // The full, unfiltered list shown before any search.
        mHistoryVesselAdapter = new VesselAdapter(this, Vessel.class, R.layout.single_vessel, vesselsFINI.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME));

        mListView.setAdapter(mHistoryVesselAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                setListViewOnItemClick(i, view);
            }
        });

        // TextWatcherAdapter lets only onTextChanged be overridden; the other watcher callbacks
        // are left empty.
        tvSearchInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The 500 ms fade runs only on the change from empty to non-empty, while the
                // button is still invisible; later keystrokes skip it.
                if (tvSearchInput.getText().toString().length() != 0 && ivClearButton.getVisibility() == View.INVISIBLE) {
                    ivClearButton.setAlpha(0f);
                    ivClearButton.setVisibility(View.VISIBLE);
                    ViewCompat.animate(ivClearButton).alpha(1f).setDuration(500)
                            .start();
                } else if (tvSearchInput.getText().toString().length() == 0) {
                    ivClearButton.setVisibility(View.INVISIBLE);
                }
                mInput = tvSearchInput.getText().toString().toUpperCase();
                if(mHistoryVesselAdapter != null) {
                    // Cleans up the outgoing adapter before it is replaced, so only the current
                    // query stays attached.
                    mHistoryVesselAdapter.cleanup();
                }

                // Unlike the favorite search, empty input brings back the full list instead of
                // clearing it.
                if(mInput.equals(""))
                {
                    mHistoryVesselAdapter = new VesselAdapter(HistoryActivity.this, Vessel.class, R.layout.single_vessel, vesselsFINI.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME));
                    mListView.setAdapter(mHistoryVesselAdapter);
                }
                else{
                    Log.d(LOG_TAG, "Adapter redefined");
                    // Prefix range: "AB" to "AB~" matches names beginning with "AB", because '~'
                    // sorts after letters and digits.
                    mHistoryVesselAdapter = new VesselAdapter(HistoryActivity.this,
                            Vessel.class, R.layout.single_vessel,vesselsFINI.orderByChild(Constants.FIREBASE_PROPERTY_VESSEL_NAME).startAt(mInput).endAt(mInput+"~"));

                    mListView.setAdapter(mHistoryVesselAdapter);

                    // Registers the same handler again; setListViewOnItemClick reads the current
                    // adapter field in any case.
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                            setListViewOnItemClick(i, view);
                        }
                    });
                }
            }
        });

        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires onTextChanged, which hides this button and restores the
                // full list.
                tvSearchInput.setText("");
            }
        });
    }

    /**
     * Releases the listener of whichever list adapter is current.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHistoryVesselAdapter.cleanup();
    }

    private void setListViewOnItemClick(int i, View view){
        // With the one header added in initializeScreen, a tap at list position 1 reads adapter
        // item 0.
        final int correctedPosition = i - mListView.getHeaderViewsCount(); // shift past the header views

        // A tap on the header view, recognised by its id, is ignored; indexing with it would give
        // correctedPosition -1.
        if(view.getId() != R.id.history_list_view_header_empty){
            Vessel historyVessel = mHistoryVesselAdapter.getItem(correctedPosition);
            if(historyVessel != null){
                Intent intent = new Intent(HistoryActivity.this,
                        HistoryVesselDetailActivity.class);
                //get vessel id
                String vesselId = mHistoryVesselAdapter.getRef(correctedPosition).getKey();

                intent.putExtra(Constants.KEY_VESSEL_ID,vesselId);
                Log.d(LOG_TAG, "Start detail activity");
                startActivity(intent);
            }
        }
    }

    public void initializeScreen() {
        mListView = findViewById(R.id.list_view_history_list);

        ivBackButton = findViewById(R.id.left_action);
        ivClearButton = findViewById(R.id.clear_btn);
        // The clear button starts invisible so that the first typed character triggers the fade-in
        // in onTextChanged.
        ivClearButton.setImageDrawable(ContextCompat.getDrawable(HistoryActivity.this,
                R.drawable.ic_clear_black_24dp));
        ivClearButton.setVisibility(View.INVISIBLE);

        tvSearchInput = findViewById(R.id.search_bar_text);

        // The header is added before setAdapter in onCreate, which older ListView versions require
        // for headers to appear.
        View header = getLayoutInflater().inflate(R.layout.header_empty, null);
        mListView.addHeaderView(header);
    }

}
