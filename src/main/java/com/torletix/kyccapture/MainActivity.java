/*
 * Loads every stored KYC record from kyc_data_handler into a list and routes the user from there.
 * onCreate wires a tap on a row to the details screen and a long press to the edit screen, and
 * kycIntent packs the chosen record's fields into that screen's Intent. onResume rebuilds the
 * adapter from the store each time the screen returns, and it uses the list view that onCreate
 * looked up. The options menu starts the register or migration screen, or opens a dialog that
 * reads and writes the web service url through the same handler.
 */
package com.torletix.kyccapture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Launcher: lists the stored KYC records and leads to every other screen. A tap on a row shows the
 * record, a long press edits it; the menu registers, migrates and sets the web service url.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Assigned once in onCreate and given a new adapter in every onResume; Android calls onCreate
     * before onResume, so it is set by the time the adapter is replaced.
     */
    ListView kycListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // findViewById only finds the list after setContentView has inflated the layout on the
        // line above; called earlier it would return null.
        kycListView = (ListView) findViewById(R.id.kycListView);
        kycListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item, and the cast holds because
                // onResume builds the adapter from a list of kyc_model.
                startActivity(kycIntent(DetailsKYCActivity.class, (kyc_model) parent.getItemAtPosition(position)));
            }
        });
        kycListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(kycIntent(EditKYCActivity.class, (kyc_model) parent.getItemAtPosition(position)));
                // Returning true consumes the long press, so the plain click listener does not
                // also run and open the details screen over the edit screen.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so records registered, edited or migrated elsewhere show.
        kycListView.setAdapter(new kyc_adapter(this, (ArrayList<kyc_model>) new kyc_data_handler(this).getAllKYCS()));
    }

    /**
     * The extras that DetailsKYCActivity and EditKYCActivity read, the id as text.
     */
    private Intent kycIntent(Class<?> screen, kyc_model kyc) {
        // The key names below must match the ones the receiving screens read; a renamed key
        // reaches them as a missing extra rather than as an error here.
        Intent intent = new Intent(this, screen);
        intent.putExtra("id", String.valueOf(kyc.getID()));
        intent.putExtra("title", kyc.getTitle());
        intent.putExtra("firstname", kyc.getFirstName());
        intent.putExtra("lastname", kyc.getLastName());
        intent.putExtra("nameOnCard", kyc.getNameOnCard());
        intent.putExtra("customerID", kyc.getCustomerID());
        intent.putExtra("email", kyc.getEmail());
        intent.putExtra("phonenumber", kyc.getPhoneNumber());
        intent.putExtra("address", kyc.getAddress());
        intent.putExtra("gender", kyc.getGender());
        intent.putExtra("nationality", kyc.getNationality());
        intent.putExtra("utilityBill", kyc.getUtilityBill());
        intent.putExtra("picture", kyc.getPicture());
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true after starting its screen or dialog; any other id,
        // including the home button, falls through to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_register) {
            startActivity(new Intent(this, RegisterKYCActivity.class));
            return true;
        } else if (id == R.id.action_migrate) {
            startActivity(new Intent(this, MigrationActivity.class));
            return true;
        } else if (id == R.id.action_settings) {
            settingsDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the stored web service url for editing. The first save adds the settings row, later
     * saves update it, as updateUrl only changes an existing row.
     */
    private void settingsDialog() {
        // Declared final so the Save listener can still reach the handler after settingsDialog has
        // returned.
        final kyc_data_handler db = new kyc_data_handler(this);
        final EditText Url = new EditText(this);
        // The field starts with the stored url, so a second open shows the last saved value. The
        // check further down calls isEmpty on getUrl's result, so this code relies on getUrl
        // returning text, not null, when nothing is stored.
        Url.setText(db.getUrl());
        new AlertDialog.Builder(this).setTitle("Settings")
                .setMessage("Web Service Url")
                .setView(Url)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = Url.getText().toString();
                        // isEmpty does not trim, so a url of only spaces passes and is stored;
                        // only a truly empty field is refused, and then the stored url stays as it
                        // was.
                        if (url.isEmpty()) {
                            // MainActivity.this is needed here because plain this inside the
                            // listener refers to the anonymous class, which is not a Context.
                            new AlertDialog.Builder(MainActivity.this).setTitle("Settings")
                                    .setMessage("Web Service Url was not saved: enter a URL.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        } else if (db.getUrl().isEmpty()) {
                            db.addUrl(url);
                        } else {
                            db.updateUrl(url);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_info).show();
    }
}
