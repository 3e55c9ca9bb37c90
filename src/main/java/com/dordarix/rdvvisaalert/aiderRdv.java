/*
 * Shows a WebView loading the aiderdv.php page under the base URL from the rdvapi.url system
 * property, or the built-in default when unset.
 */
package com.dordarix.rdvvisaalert;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class aiderRdv extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aider_rdv);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(System.getProperty("rdvapi.url", "https://www.appointments.example/rdvapi") + "/aiderdv.php");
    }
}
