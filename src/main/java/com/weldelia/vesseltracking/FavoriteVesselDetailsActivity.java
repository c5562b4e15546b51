/*
 * Shows the favorite vessel detail layout; onCreate only inflates it and, unlike the other
 * screens, extends AppCompatActivity directly.
 */
package com.weldelia.vesseltracking;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FavoriteVesselDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_vessel_details);
    }
}
