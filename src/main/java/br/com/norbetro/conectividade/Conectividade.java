/*
 * Acts as the home screen: it shows four start-up toasts, starts the Mobile Ads SDK and loads a
 * banner, and opens the GPS, Wi-Fi, Bluetooth or Sobre screens from buttons or the options menu.
 * The ad request is built and sent inside the initialization callback, so it is only made once
 * MobileAds reports completion. Each navigation path starts a new activity without finishing this
 * one.
 */
package br.com.norbetro.conectividade;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Conectividade extends AppCompatActivity {

    public View v;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        setContentView(R.layout.activity_conectividade);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Mensagens
        Toast.makeText(this, R.string.gps_msg_1, Toast.LENGTH_LONG).show();
        // Toasts are queued, so the four messages appear one after another, each for the long
        // duration.
        Toast.makeText(this, R.string.gps_msg_2, Toast.LENGTH_LONG).show();
        Toast.makeText(this, R.string.gps_msg_3, Toast.LENGTH_LONG).show();
        Toast.makeText(this, R.string.gps_msg_4, Toast.LENGTH_LONG).show();

        AdView adView = findViewById(R.id.ad_view);
        // The banner view is made visible before any ad has loaded.
        adView.setVisibility(View.VISIBLE);

        // Inicia as propagandas do Admob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // This looks up the view again instead of using the local from onCreate.
                AdView adView = findViewById(R.id.ad_view);
                // A default request with no extra options.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            }
        });
    }

    /**
     * The View parameter lets these methods be bound as click handlers. Its value is not used.
     */
    public void button_localizacao(View v){
        Intent i = new Intent(this, GPS.class);
        startActivity(i);
    }

    public void button_wifi(View v){
        Intent i = new Intent(this, Wifi.class);
        startActivity(i);
    }

    public void button_bluetooth(View v){
        Intent i = new Intent(this, Bluetooth.class);
        startActivity(i);
    }

    public void button_sobre(View v){
        Intent i = new Intent(this, Sobre.class);
        startActivity(i);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conectividade, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each matching item id starts its screen and returns true to mark the selection as
        // handled.
        if (id == R.id.action_gps) {
            Intent i = new Intent(this, GPS.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_wifi) {
            Intent i = new Intent(this, Wifi.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_bluetooth) {
            Intent i = new Intent(this, Bluetooth.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_sobre) {
            Intent i = new Intent(this, Sobre.class);
            startActivity(i);
            return true;
        }

        // Ids that match none of the four items go to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

}
