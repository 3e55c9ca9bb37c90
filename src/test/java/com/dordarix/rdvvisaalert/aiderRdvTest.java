/*
 * Checks that the help screen's WebView loads aiderdv.php under the base URL taken from the
 * rdvapi.url property.
 */
package com.dordarix.rdvvisaalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class aiderRdvTest {

    @Test
    public void loadsTheHelpPageFromTheServer() {
        // The shadow WebView only records the URL it is given, so no server needs to listen on
        // this port.
        System.setProperty("rdvapi.url", "http://127.0.0.1:9/rdvapi");
        aiderRdv activity = Robolectric.buildActivity(aiderRdv.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:9/rdvapi/aiderdv.php", shadowOf(webView).getLastLoadedUrl());
    }
}
