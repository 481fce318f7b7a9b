/*
 * Displays the text passed in the "key_parsed_result" extra, and on each pause shows an
 * interstitial through AdUtils when the SDK level is above Froyo.
 */
package com.melvolio.activities;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melvolio.contact.R;
import com.utils.AdUtils;

public class ScanResultActivity extends AppCompatActivity {

	private InterstitialAd mInterstitial;
	private String result;
	private AdRequest adRequest;
    private TextView resultView;

        @Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);	
	setContentView(R.layout.layout_qr_details);

		result = getIntent().getStringExtra("key_parsed_result");
		resultView = (TextView) findViewById(R.id.resultView);
		resultView.setText(result);

            }




    @Override
    protected void onPause(){
        super.onPause();
        // Every pause triggers this call, including leaving for another app or a configuration
        // change, not only navigating back.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            AdUtils.ShowInterstitalAd();
        }
    }

}
