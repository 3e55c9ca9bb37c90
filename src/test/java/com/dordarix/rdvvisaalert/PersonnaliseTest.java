/*
 * Robolectric tests for the Personnalise screen. They check that its checkboxes write their state
 * to the private files "params" and "hd", and that each reopening reads that state back. They also
 * check that services fetched over HTTP become checkboxes, and that an unreachable server shows an
 * error toast. Each test opens the activity through open(), so queued work has finished before any
 * assertion.
 */
package com.dordarix.rdvvisaalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.RdvApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonnaliseTest {

    Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // AsyncTask background work runs inline on the calling thread, so a network load triggered
        // during setup completes inside open().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Binding port 0 yields a free port, which is closed again at once. The default URL
        // therefore points where nothing listens, and a test that wants answers must start its own
        // server.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("rdvapi.url", "http://127.0.0.1:" + closed.getLocalPort() + "/rdvapi");
        }
    }

    Personnalise open() {
        Personnalise activity = Robolectric.buildActivity(Personnalise.class).setup().get();
        // Runs the work posted to the main looper, such as task results and toasts, before the
        // test inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    CheckBox box(Personnalise activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void soundAndVibrationKeepTheirStateAcrossOpenings() throws IOException {
        // With no params file yet, both boxes start checked. Unchecking sound leaves "v". Checking
        // it again appends to give "vs". Unchecking vibration then leaves "s".
        Personnalise activity = open();
        assertTrue(box(activity, R.id.sonore).isChecked());
        assertTrue(box(activity, R.id.vibreur).isChecked());
        box(activity, R.id.sonore).performClick();
        assertEquals("v", FileHelper.ReadFile("params", context));

        activity = open();
        assertFalse(box(activity, R.id.sonore).isChecked());
        assertTrue(box(activity, R.id.vibreur).isChecked());
        box(activity, R.id.sonore).performClick();
        assertEquals("vs", FileHelper.ReadFile("params", context));
        box(activity, R.id.vibreur).performClick();
        assertEquals("s", FileHelper.ReadFile("params", context));
    }

    @Test
    public void servicesFromTheServerCanBeHidden() throws IOException {
        // The stub also appends a "time" entry, yet only the two named services become boxes.
        HttpServer server = RdvApiServer.start(0,
                "[{\"id\":\"1\",\"n\":\"Préfecture\"},{\"id\":\"12\",\"n\":\"Consulat général\"}]");
        System.setProperty("rdvapi.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/rdvapi");
        // A preset "[12]" marks service 12 as hidden, so its box starts unchecked while service 1
        // starts checked.
        FileHelper.saveToFile("[12]", "hd", context);
        try {
            LinearLayout services = open().findViewById(R.id.servicesLayout);
            assertEquals(2, services.getChildCount());
            CheckBox one = (CheckBox) services.getChildAt(0);
            CheckBox twelve = (CheckBox) services.getChildAt(1);
            assertEquals("Préfecture", one.getText().toString());
            assertEquals("Consulat général", twelve.getText().toString());
            assertTrue(one.isChecked());
            assertFalse(twelve.isChecked());
            // Unchecking service 1 appends "[1]" to give "[12][1]". Checking 12 then removes
            // "[12]", leaving "[1]".
            one.performClick();
            assertEquals("[12][1]", FileHelper.ReadFile("hd", context));
            twelve.performClick();
            assertEquals("[1]", FileHelper.ReadFile("hd", context));

            services = open().findViewById(R.id.servicesLayout);
            assertFalse(((CheckBox) services.getChildAt(0)).isChecked());
            assertTrue(((CheckBox) services.getChildAt(1)).isChecked());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void noAnswerShowsTheServerError() {
        LinearLayout services = open().findViewById(R.id.servicesLayout);
        assertEquals("Erreur réponse serveur", ShadowToast.getTextOfLatestToast());
        assertEquals(0, services.getChildCount());
    }
}
