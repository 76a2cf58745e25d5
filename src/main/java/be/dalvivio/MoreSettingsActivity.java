/*
 * Lets the user edit birth year, postcode and gender, prefilled from the MobileUser held on the
 * application object. Save checks for a network, builds a fresh MobileUser from the form,
 * serializes it to JSON with Gson and posts it to the web service's setUserInfos endpoint. Only
 * when the reply body contains "200" are the three fields copied into the global user, which is
 * then written to the private settingsUserInfos file, and a toast is shown. The menu opens on
 * first attach and on every later resume, as on the other More screens.
 */
package be.dalvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import be.dalvivio.BusinessObjects.MobileUser;
import be.dalvivio.Utils.DateDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreSettingsActivity extends Activity {
    private MyAppGlobal myAppGlobal;
    private boolean hasLoaded = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moresettings);
        myAppGlobal = (MyAppGlobal) getApplicationContext();

        final EditText date_birth = (EditText) findViewById(R.id.date_birth);
        final EditText postcode = (EditText) findViewById(R.id.postcode);
        final RadioButton maleRadio = (RadioButton) findViewById(R.id.maleRadio);
        final RadioButton femaleRadio = (RadioButton) findViewById(R.id.femaleRadio);

        // initialize input text boxes
        if (myAppGlobal.get_mu() != null) {
            // "1/1/1753" is what the save path stores when no usable year was typed, so that value
            // is kept out of the box instead of being shown.
            if (!"1/1/1753".equals(myAppGlobal.get_mu().getYearOfBirth()))
            date_birth.setText(myAppGlobal.get_mu().getYearOfBirth());
            postcode.setText(myAppGlobal.get_mu().getPostcode());
            // Gender is a char; any value other than 'M' or 'F' leaves both radio buttons
            // unchecked.
            if (myAppGlobal.get_mu().getGender() == 'M') {
                maleRadio.setChecked(true);
            } else if (myAppGlobal.get_mu().getGender() == 'F') {
                femaleRadio.setChecked(true);
            }
        }

        Button saveButton = (Button) findViewById(R.id.saveInfoButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no active network nothing is built or sent; the user only sees the
                // connection-problem dialog.
                if(!myAppGlobal.isNetworkAvailable())
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                    alertDialog.setTitle(R.string.connection_problem_title);
                    alertDialog.setMessage(v.getContext().getResources().getString(R.string.connection_problem));
                    alertDialog.show();
                }
                else {

                    MobileUser mu = new MobileUser();
                    // Default year value, replaced only when the box holds a number from 1000 to
                    // 9999; for example 1985 is sent as "1985/1/1", while 999 or an empty box
                    // keeps "1/1/1753".
                    mu.setYearOfBirth("1/1/1753");
                    if(!date_birth.getText().toString().equals("") && Integer.parseInt(date_birth.getText().toString()) >= 1000 && Integer.parseInt(date_birth.getText().toString()) <= 9999 )
                    mu.setYearOfBirth(date_birth.getText().toString() + "/1/1");
                    mu.setPostcode(postcode.getText().toString());
                    // With neither radio checked, setGender is never called on this object.
                    if (maleRadio.isChecked())
                        mu.setGender('M');
                    else if (femaleRadio.isChecked())
                        mu.setGender('F');
                    // The id is derived from device identifiers, so every save from this device
                    // sends the same id, together with the center id currently held globally.
                    mu.setUniqueId(myAppGlobal.generateUniqueId());
                    mu.setCenterId(myAppGlobal.getCenterId());

                    // serialize object to json
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Date fields go through DateDeserializer; serializeNulls makes fields left
                    // null still appear in the JSON as null.
                    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                    Gson gson = gsonBuilder.serializeNulls().create();
                    String json = gson.toJson(mu);

                    // post json to web service
                    try {
                        // The endpoint is built from the domain chosen in MyAppGlobal, so changing
                        // that domain changes where every save is sent.
                        HttpPost request = new HttpPost(myAppGlobal.getWebServiceDomainUrl() + "/phoneService/setUserInfos");

                        StringEntity se = new StringEntity(json);
                        se.setContentEncoding("UTF-8");
                        se.setContentType("application/json");
                        request.setEntity(se);

                        HttpClient httpClient = new DefaultHttpClient();

                        HttpResponse response = httpClient.execute(request);
                        if (response != null) {
                            // The whole body is read line by line and joined with newlines into
                            // one string before the success check.
                            InputStream in = response.getEntity().getContent();   //Get the data in the entity
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(in, "UTF-8"));
                            StringBuilder builder = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line).append("\n");
                            }
                            String result = builder.toString();
                            // The connection manager is shut down once the body has been read,
                            // before any local state changes.
                            httpClient.getConnectionManager().shutdown();
                            // Success is judged by the body text containing "200" anywhere, not by
                            // the HTTP status line; any other body leaves local state untouched
                            // and shows nothing.
                            if (result.contains("200"))
                            {
                                try {
                                    // An existing global user is updated in place, keeping its id
                                    // and other fields; when there is none, a new one gets the
                                    // device id and current center id.
                                    MobileUser muTemp = myAppGlobal.get_mu();
                                    if(muTemp == null){
                                        muTemp = new MobileUser();
                                        muTemp.setUniqueId(myAppGlobal.generateUniqueId());
                                        muTemp.setCenterId(myAppGlobal.getCenterId());
                                    }
                                    muTemp.setYearOfBirth(mu.getYearOfBirth());
                                    muTemp.setPostcode(mu.getPostcode());
                                    muTemp.setGender(mu.getGender());
                                    myAppGlobal.set_mu(muTemp);
                                    // MODE_PRIVATE overwrites any earlier settingsUserInfos file
                                    // with just this MobileUser; writeObject needs MobileUser to
                                    // be Serializable, and an exception here lands in the empty
                                    // catch, leaving the in-memory update in place.
                                    FileOutputStream fos = getApplicationContext().openFileOutput("settingsUserInfos", MODE_PRIVATE);
                                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                                    oos.writeObject(myAppGlobal.get_mu());
                                    oos.close();
                                }
                                catch (Exception ex){
                                }
                                // Shown only once the service has taken the user.
                                Toast toast = Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.saved), Toast.LENGTH_LONG);
                                // Centers the confirmation toast on the screen instead of the
                                // default position.
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Opening the menu here covers the first display, since the earlier onResume ran before
        // the window was attached.
        this.openOptionsMenu();
        hasLoaded=true;
    }

    @Override
	public void onResume()
	{
    	super.onResume();
		if (hasLoaded)
	    this.openOptionsMenu();
	}

    // Creating the menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.standard, menu);
        return true;
    }

    // When menu is clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.searchMenu: {
                Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            }
            case R.id.homeMenu:
                // Marks the jump as an internal return home before MoreActivity starts.
                myAppGlobal.setGoingBackHomePageFromInternal(true);
                Intent i = new Intent(getApplicationContext(), MoreActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
