/*
 * Shows the about screen in portrait, filling its text view from the sobre_texto format with the
 * app name and the build's version name.
 */
package br.com.norbetro.conectividade;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About screen: the app's name and version.
 */
public class Sobre extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_sobre);
        setContentView(R.layout.activity_sobre);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView texto = findViewById(R.id.text_sobre);
        // The name goes first and the version second; ConectividadeTest expects the text to start
        // "Conectividade, versão 1.1.4".
        texto.setText(getString(R.string.sobre_texto, getString(R.string.app_name), BuildConfig.VERSION_NAME));
    }
}
