/*
 * Lets the user pick which services from the server's list to keep and whether the sonore and
 * vibreur alerts are on, saving both choices through FileHelper. onCreate loads the saved "params"
 * letters and the "hd" hidden-service list, sets the two checkboxes and starts Request. When the
 * request finishes, its body goes through read, is parsed as a JSON array and becomes one checkbox
 * per service. Every click rewrites the matching file at once, and the fields hiddenServices and
 * params hold the current state shared by all the listeners.
 */
package com.dordarix.rdvvisaalert;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personnalise extends AppCompatActivity {


    /**
     * Concatenation of "[id]" tokens, one per service the user unchecked, e.g. "[3][7]".
     */
    String hiddenServices = "";
    /**
     * Holds "s" while the sonore box is on and "v" while the vibreur box is on; this default only
     * survives if reading the saved file throws.
     */
    String params = "sv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnalise);

        //la liste des services
        new Request(System.getProperty("rdvapi.url", "https://www.appointments.example/rdvapi") + "/get.php").execute();

        //les hidden services
        try {
            // Read after the request starts but still in time: onPostExecute runs on the main
            // thread only after onCreate returns, so the service checkboxes see this value.
            hiddenServices = FileHelper.ReadFile("hd",getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        //les paramètres
        try {
            params = FileHelper.ReadFile("params",getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }


        final CheckBox sonore = findViewById(R.id.sonore);
        final CheckBox vibreur = findViewById(R.id.vibreur);

        // A box is only switched off here, so when its letter is present it keeps the state set in
        // the layout.
        if (!params.contains("s")) {
            sonore.setChecked(false);
        }
        if (!params.contains("v")) {
            vibreur.setChecked(false);
        }


        sonore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {
                    // Appending without a check can repeat the letter; contains and the replaceAll
                    // on uncheck treat repeats the same as a single letter.
                    params = params + "s";
                    try {
                        FileHelper.saveToFile(params, "params", getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Removes every "s", so e.g. "ssv" becomes "v", which is saved immediately.
                    params = params.replaceAll("s", "");
                    try {
                        FileHelper.saveToFile(params, "params", getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        vibreur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {
                    params = params + "v";
                    try {
                        FileHelper.saveToFile(params, "params", getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    params = params.replaceAll("v", "");
                    try {
                        FileHelper.saveToFile(params, "params", getApplicationContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }




    /**
     * Fetches the URL body on a background thread and hands it, still encoded, to onPostExecute on
     * the main thread.
     */
    class Request extends AsyncTask<String, Void, String> {
        String fromUrl = "";

        public Request(String fromUrl) {
            this.fromUrl = fromUrl;
        }

        @Override
        protected String doInBackground(String... arg0) {

            String result = "";

            URL myUrl = null;
            HttpURLConnection conn = null;
            try {
                myUrl = new URL(fromUrl);


                conn = (HttpURLConnection) myUrl.openConnection();
                // Any status other than 200 leaves result empty.
                if (conn.getResponseCode()== HttpURLConnection.HTTP_OK) { // 200
                    InputStream responseBody = new BufferedInputStream(conn.getInputStream());
                    BufferedReader responseBodyReader = new BufferedReader(new InputStreamReader(responseBody));

                    String line;
                    while ((line = responseBodyReader.readLine()) != null) {
                        // Lines are joined with no separator, so line breaks in the body are
                        // dropped before decoding.
                        result += line;
                    }
                    responseBody.close();
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }

            // An empty string comes back both for a failed request and for an empty body.
            return result;
        }


        @Override
        protected void onPostExecute(String base64) {

            try {
                // An empty body decodes to an empty string, JSONArray then fails and leaves
                // jsonarray null, so jsonarray.length() throws and the outer catch shows the
                // toast.
                String result =read(base64);


                JSONArray jsonarray = null;




                try {
                    jsonarray = new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LinearLayout linear = findViewById (R.id.servicesLayout);
                // Clears earlier entries so the layout holds only this response's services.
                linear.removeAllViews();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = null;
                    try {
                        jsonobject = jsonarray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        final String serviceId = jsonobject.getString("id");

                        // The entry whose id is "time" gets no checkbox.
                        if (serviceId.equals("time")) continue;

                        final String name = jsonobject.getString("n");


                        // dynamically creation of checkbox
                        CheckBox chkdynamic = new CheckBox(getApplicationContext());
                        chkdynamic.setTextColor(getResources().getColor(R.color.maincolor));
                        chkdynamic.setText(name);
                        chkdynamic.setTextSize(16);
                        chkdynamic.setChecked(true);
                        // Matching the bracketed token keeps id 1 from matching inside a saved
                        // "[12]".
                        if (hiddenServices.contains("["+serviceId+"]")) {
                            chkdynamic.setChecked(false);
                        }

                        chkdynamic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!((CheckBox) v).isChecked()) {
                                    // Unchecking appends the token and checking removes it, e.g.
                                    // rechecking 7 turns "[3][7]" into "[3]"; either way the new
                                    // list is saved.
                                    hiddenServices = hiddenServices+"["+serviceId+"]";
                                } else {
                                    hiddenServices =  hiddenServices.replaceAll("\\["+serviceId+"\\]","");
                                }
                                try {
                                    FileHelper.saveToFile(hiddenServices, "hd", getApplicationContext());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                            }
                        });


                        linear.addView(chkdynamic);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            catch (Exception e) {

                // Any exception, including the null jsonarray after a parse failure, stops the
                // build with this message; checkboxes added before it stay on screen.
                Toast.makeText(Personnalise.this, "Erreur réponse serveur", Toast.LENGTH_SHORT).show();

            }
        }
    }







    /**
     * Replaces five characters with Base64 letters, then applies standard Base64 decoding and
     * returns the bytes as UTF-8 text.
     */
    public String read(String base64Content) throws UnsupportedEncodingException {

        base64Content = base64Content.replace('/', 'I');
        base64Content = base64Content.replace('.', 'Q');
        base64Content = base64Content.replace(':', 'M');
        base64Content = base64Content.replace('#', 'Z');
        base64Content = base64Content.replace('!', 'T');

        byte[]  base64Bytes = Base64.decode(base64Content, Base64.DEFAULT);


        return new String(base64Bytes, "UTF-8");

    }
}
