/*
 * Uploads locally stored KYC records to a SOAP web service after checking the user's credentials
 * against the same service. migrateClickHandler asks for confirmation, then checks the
 * credentials, the network, the configured URL and that there are records to send, disables the
 * migrate button and starts AsyncCallAuth. On a "True" reply that task starts AsyncCallWS, which
 * sends each record through migrateKYC and collects the ones the server accepted. Static fields
 * carry the state between these steps: the credentials, the loaded and migrated lists and the two
 * response strings. Accepted records are deleted from the local store once a run ends as completed
 * or partially completed.
 */
package com.torletix.kyccapture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MigrationActivity extends ActionBarActivity {

    /**
     * SOAP action sent in the header of each record upload; it pairs with METHOD_NAME and
     * NAMESPACE to build the request in migrateKYC.
     */
    private static String SOAP_ACTION = "http://tempuri.org/InsertCustomerKYC";

    /**
     * Namespace shared by both the credential check request and the record upload request.
     */
    private static String NAMESPACE = "http://tempuri.org/";

    private static String METHOD_NAME = "InsertCustomerKYC";

    /**
     * SOAP action and method name for the credential check made by Authenticate.
     */
    private static String SOAP_ACTION_AUTH = "http://tempuri.org/UserExists";

    private static String METHOD_NAME_AUTH = "UserExists";

    /**
     * Filled from the text fields just before AsyncCallAuth starts, then read on background
     * threads: UNAME and UPASS by Authenticate, and UNAME again by migrateKYC as userPrinting.
     * Being static, they outlive the activity instance.
     */
    private static String UNAME = "";
    private static String UPASS = "";
    /**
     * Summary status written by AsyncCallWS.doInBackground and read by its onPostExecute to choose
     * which dialog to show.
     */
    private static String MigrationResponse = "";
    /**
     * Holds Authenticate's result: "True" or "False" from the server, or one of its fixed error
     * texts.
     */
    private static String AuthenticationResponse = "";
    /**
     * Records the server answered "Successful" for; deletekycs removes exactly these from the
     * local store. It is reset only after a completed or partially completed run.
     */
    private static List<kyc_model> MIGRATED_LIST = new ArrayList<kyc_model>();
    /**
     * Snapshot of all local records, loaded when the user confirms; AsyncCallWS iterates over it
     * and compares its size with MIGRATED_LIST.
     */
    private static List<kyc_model> KYC_LIST = new ArrayList<kyc_model>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide etUsername, etPassword and btnMigrate, because the handlers
        // below use their findViewById results without null checks.
        setContentView(R.layout.activity_migration);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_migration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the migrate button. The credentials, network, URL and record list are all
     * checked inside the "Yes" callback, so their values are read when the user confirms, not when
     * the button is pressed.
     */
    public void migrateClickHandler(View v) {
        try {
            // Created once and captured by the "Yes" listener, which uses it later to load the
            // records and the URL.
            final kyc_data_handler db = new kyc_data_handler(this);
            new AlertDialog.Builder(this).setTitle("Migration")
                    .setMessage("Are you sure want to migrate all captured KYCS?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            {

                                EditText Username = (EditText) findViewById(R.id.etUsername);
                                String username = Username.getText().toString();
                                EditText Password = (EditText) findViewById(R.id.etPassword);
                                String password = Password.getText().toString();
                                // Either field being empty stops the flow before any network call,
                                // and the button is left enabled.
                                if (username.isEmpty() || password.isEmpty()) {
                                    new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                                            .setMessage("Enter your Northwind Portal username and password.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                } else{
                                    // Stored in static fields because the background tasks read
                                    // them after this callback returns.
                                    UNAME = username;
                                    UPASS = password;
                                    if (isNetworkAvailable()) {
                                        // The records are loaded before the URL is checked, so
                                        // KYC_LIST is refreshed even when the URL turns out to be
                                        // empty.
                                        KYC_LIST = db.getAllKYCS();
                                        String url = db.getUrl();
                                        if (url.isEmpty()) {
                                            new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                                                    .setMessage("Web Service Url is not configured. Go to Settings to configure URL.")
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                        } else {
                                            // With zero local records no request is sent at all,
                                            // not even the credential check.
                                            if (KYC_LIST.size() == 0) {
                                                new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                                                        .setMessage("There are no KYCS to migrate")
                                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                            } else {
                                                Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
                                                // Disabled so a second run cannot start while one is
                                                // in flight. It is enabled again by AsyncCallAuth on
                                                // failure or by AsyncCallWS when the upload run
                                                // finishes.
                                                btnMigrate.setEnabled(false);
                                                AsyncCallAuth task = new AsyncCallAuth();
                                                task.execute();
                                            }
                                        }
                                    } else {
                                        new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                                                .setMessage("Network is not available. Connect to a network before migration.")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                }
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        // Declining the confirmation leaves everything unchanged apart from making
                        // sure the button is enabled.
                        public void onClick(DialogInterface dialog, int id) {
                            Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
                            btnMigrate.setEnabled(true);
                            dialog.cancel();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

        } catch (Exception e) {
            // This catch only covers exceptions thrown while building the handler and the first
            // dialog. The "Yes" listener runs later, outside this try block.
            Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
            btnMigrate.setEnabled(true);
            new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                    .setMessage(e.getMessage())
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Runs on AsyncCallAuth's background thread. It returns the first property of the SOAP
     * response as text, which onPostExecute expects to be "True" or "False"; any other result is
     * one of the fixed messages below and is shown to the user as it stands.
     */
    public String Authenticate(String uname, String pass){
        kyc_data_handler db = new kyc_data_handler(MigrationActivity.this);
        String url = db.getUrl();
        // The stored URL is trimmed before "?WSDL" is appended, so a value saved with trailing
        // spaces still gives a usable endpoint.
        String URL = url.trim() + "?WSDL";
        SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME_AUTH);
        request.addProperty("username",uname);
        request.addProperty("password",pass);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // The dotNet flag makes ksoap2 encode the request the way .NET SOAP services expect their
        // parameters.
        envelope.dotNet = true;
        SoapObject result = null;
        // Preset so that the SocketTimeoutException branch, which assigns nothing, returns this
        // text.
        String Response  = "Time Out. Try Again";
        try{
            HttpTransportSE androidHttpTransport =  new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION_AUTH, envelope);
            result = (SoapObject)envelope.bodyIn;
            if (result != null) {
                // The service's return value is read as the first property of the body and turned
                // into text for exact comparison.
                Response = result.getProperty(0).toString();
            } else{
                Response = "No Response";
            }
        } catch (SocketTimeoutException e) {
            // keeps the time-out message
        }
        catch (Exception e) {
            Response = "Error. Try Again";
        }
        return Response;
    }

    /**
     * Uploads one record and returns the service's reply. AsyncCallWS counts the record as
     * migrated only when that reply is exactly "Successful"; every other return value, including
     * the local error texts below, counts as a failure.
     */
    public String migrateKYC(kyc_model kyc) {
        String Response = "";
        kyc_data_handler db = new kyc_data_handler(MigrationActivity.this);
        String url = db.getUrl();
        // The URL is read again for every record, because this method does not rely on the check
        // made in migrateClickHandler.
        if (url.isEmpty()) {
            // This runs in AsyncCallWS's background thread, so the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                            .setMessage("Web Service Url is not configured. Go to Settings to configure URL.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            });
            // The record is counted as failed, and the loop in AsyncCallWS moves on to the next
            // one.
            Response = "Website Url is not configured";
        } else {
            String URL = url.trim() + "?WSDL";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("lastname", kyc.getLastName());
            request.addProperty("firstname", kyc.getFirstName());
            request.addProperty("gender", kyc.getGender());
            request.addProperty("nameoncard", kyc.getNameOnCard());
            request.addProperty("email", kyc.getEmail());
            request.addProperty("picture", kyc.getPicture());
            request.addProperty("address", kyc.getAddress());
            request.addProperty("phonenumber", kyc.getPhoneNumber());
            request.addProperty("nationality", kyc.getNationality());
            request.addProperty("utilitybill", kyc.getUtilityBill());
            request.addProperty("customerid", kyc.getCustomerID());
            // userPrinting carries the username entered on this screen, not a field of the record.
            request.addProperty("userPrinting", UNAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            SoapObject result = null;
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                result = (SoapObject) envelope.bodyIn;
                if (result != null) {
                    Response = result.getProperty(0).toString();
                } else {
                    Response = "No Response. Try again";
                }
            } catch (SocketTimeoutException e) {
                // The button is enabled again on the UI thread, but the loop in AsyncCallWS still
                // continues with the remaining records.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
                        btnMigrate.setEnabled(true);
                    }
                });
                Response = "Time Out. Try Again";
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
                        btnMigrate.setEnabled(true);
                    }
                });
                Response = "Error. Try again";
            }
        }
        return Response;
    }

    /**
     * Uploads the records one at a time on a background thread, then sets MigrationResponse for
     * onPostExecute, which runs on the UI thread.
     */
    public class AsyncCallWS extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String response = "";
            for(kyc_model kyc : KYC_LIST) {
                response = migrateKYC(kyc);
                // contentEquals needs an exact, case-sensitive match, so a reply such as
                // "successful " does not count.
                if (response.contentEquals("Successful")) {
                    MIGRATED_LIST.add(kyc);
                }
            }
            // Example: with 5 records loaded, 0 accepted gives "Not Completed", 5 gives
            // "Completed", and 3 gives "Partially Completed".
            if (MIGRATED_LIST.size() == 0) {
                MigrationResponse = "Not Completed";
            } else if (MIGRATED_LIST.size() == KYC_LIST.size()){
                MigrationResponse = "Completed";
            } else if (MIGRATED_LIST.size() < KYC_LIST.size()) {
                MigrationResponse = "Partially Completed";
            } else {
                MigrationResponse = response;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void o) {
            // Both counts are taken before the lists are reset below, so the partial-success
            // message can still report them, e.g. "3 KYC(S) out of 5".
            int total_count = KYC_LIST.size();
            int count = MIGRATED_LIST.size();
            Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
            btnMigrate.setEnabled(true);
            if (MigrationResponse.contentEquals("Completed")) {
                // Accepted records are deleted before the lists are replaced, because deletekycs
                // reads MIGRATED_LIST.
                deletekycs();
                MIGRATED_LIST = new ArrayList<kyc_model>();
                KYC_LIST = new ArrayList<kyc_model>();
                new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                        .setMessage("Migration Completed.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Once everything has been migrated, the activity closes after the
                                // user acknowledges the dialog.
                                finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            } else if (MigrationResponse.contentEquals("Not Completed")) {
                new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                        .setMessage("Migration was not successful. Try again.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            } else if (MigrationResponse.contentEquals("Partially Completed")) {
                // Only the accepted records are deleted, so the rejected ones stay in the local
                // store and are picked up again on the next run.
                deletekycs();
                MIGRATED_LIST = new ArrayList<kyc_model>();
                KYC_LIST = new ArrayList<kyc_model>();
                new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                        .setMessage("Migration was partially completed. Migration was completed for " + String.valueOf(count) + " KYC(S) out of " + String.valueOf(total_count) + ". Try again to migrate the remaining.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
                new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                        .setMessage(MigrationResponse)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }

        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Checks the entered credentials on a background thread and, on success, starts the upload run
     * from the UI thread.
     */
    public class AsyncCallAuth extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AuthenticationResponse = Authenticate(UNAME,UPASS);
            return null;
        }
        @Override
        protected void onPostExecute(Void o) {
            // Only the exact text "True" lets the migration go ahead.
            if(AuthenticationResponse.contentEquals("True")){
                // The button stays disabled here; AsyncCallWS enables it again when the upload run
                // finishes.
                AsyncCallWS task = new AsyncCallWS();
                task.execute();
            } else if(AuthenticationResponse.contentEquals("False")){
                Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
                btnMigrate.setEnabled(true);
                new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                        .setMessage("Invalid Username/Password")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
                // Any other reply is shown as it stands, e.g. "Time Out. Try Again" from
                // Authenticate.
                Button btnMigrate = (Button) findViewById(R.id.btnMigrate);
                btnMigrate.setEnabled(true);
                new AlertDialog.Builder(MigrationActivity.this).setTitle("Migration")
                        .setMessage(AuthenticationResponse)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Deletes from the local store each record the server accepted; it must run before
     * MIGRATED_LIST is reset.
     */
    private void deletekycs(){
        kyc_data_handler db = new kyc_data_handler(this);
        for (kyc_model kyc : MIGRATED_LIST){
            db.deleteKYC(kyc);
        }
    }

    /**
     * True only when there is an active network and it reports being connected; it does not check
     * that the service itself can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
