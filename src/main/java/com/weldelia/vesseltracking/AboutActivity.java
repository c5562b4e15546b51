/*
 * Shows the about screen. onCreate inflates the layout and looks up its views through
 * initializeScreen. It then applies two fonts loaded from the app's assets to the title and
 * subtitle, and wires the contact button to open an email composer with a prefilled subject.
 */
package com.weldelia.vesseltracking;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

    TextView textViewAppName;
    TextView textViewSubTitle;
    Button btContactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Must run before the typeface calls below, because the view fields are null until
        // initializeScreen assigns them.
        initializeScreen();

        // Both fonts are read from asset files again each time onCreate runs, including after a
        // configuration change.
        Typeface lobsterFont = Typeface.createFromAsset(getAssets(), "fonts/LobsterTwo-Regular.ttf");
        Typeface futuraStdFont = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Light.otf");
        textViewAppName.setTypeface(lobsterFont);
        textViewSubTitle.setTypeface(futuraStdFont);

        btContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:contact@app-mail.example")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_email_subject));
                // Without an app that handles the intent, startActivity would throw
                // ActivityNotFoundException, so the tap does nothing instead.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            }
        });
    }

    private void initializeScreen(){
        textViewAppName = findViewById(R.id.text_view_app_name);
        textViewSubTitle = findViewById(R.id.text_view_app_subtitle);
        btContactUs = findViewById(R.id.contact_us);
    }
}
