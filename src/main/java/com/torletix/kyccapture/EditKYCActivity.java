/*
 * Edit screen for one KYC record. onCreate fills the form from Intent extras and keeps the
 * record's id in temp_kyc. editClickHandler reads the form back, checks that every field is
 * non-empty, and looks up who already uses the entered email through kyc_data_handler. It then
 * updates the record or explains in a dialog why it did not. In both methods any exception is
 * caught and its message is shown in an alert, so a failure never leaves the screen without
 * feedback.
 */
package com.torletix.kyccapture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Arrays;

public class EditKYCActivity extends ActionBarActivity {


    /**
     * Only its ID is ever set. onCreate writes the id parsed from the "id" extra here, and
     * editClickHandler reads it back, because the form has no field that holds the id.
     */
    final kyc_model temp_kyc = new kyc_model();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, because until the layout is set those lookups
        // find no views and the setText calls below would throw.
        setContentView(R.layout.activity_edit_kyc);

        try {
            //Get Title
            EditText Title =  (EditText)findViewById(R.id.etTitle);
            Title.setText(getIntent().getStringExtra("title"));

            String id = getIntent().getStringExtra("id");
            // If the "id" extra is missing or not numeric, parseInt throws. The catch then shows
            // the parse error, and every field after Title stays unfilled because the try stops at
            // this line.
            temp_kyc.setID(Integer.parseInt(id));

            //Get FirstName
            EditText FirstName =  (EditText)findViewById(R.id.etFirstName);
            FirstName.setText(getIntent().getStringExtra("firstname"));

            //Get LastName
            EditText LastName =  (EditText)findViewById(R.id.etLastName);
            LastName.setText(getIntent().getStringExtra("lastname"));

            //Get NameOnCard
            EditText NameOnCard =  (EditText)findViewById(R.id.etNameOnCard);
            NameOnCard.setText(getIntent().getStringExtra("nameOnCard"));

            //Get CustomerID
            EditText CustomerID =  (EditText)findViewById(R.id.etCustomerID);
            CustomerID.setText(getIntent().getStringExtra("customerID"));

            //Get Email
            EditText Email =  (EditText)findViewById(R.id.etEmail);
            Email.setText(getIntent().getStringExtra("email"));

            //Get PhoneNumber
            EditText PhoneNumber =  (EditText)findViewById(R.id.etPhoneNumber);
            PhoneNumber.setText(getIntent().getStringExtra("phonenumber"));

            //Get Address
            EditText Address =  (EditText)findViewById(R.id.etAddress);
            Address.setText(getIntent().getStringExtra("address"));

            //Get Gender
            Spinner Gender =  (Spinner)findViewById(R.id.ddGender);
            String [] gender_list = getResources().getStringArray(R.array.gender_list);
            // The spinner position is the index of the gender extra in the gender_list resource
            // array. List.indexOf matches with equals, so the stored text must equal an entry
            // exactly, including case.
            Gender.setSelection(Arrays.asList(gender_list ).indexOf(getIntent().getStringExtra("gender")));

            //Get Nationality
            Spinner Nationality =  (Spinner)findViewById(R.id.ddNationality);
            String [] nationality_list = getResources().getStringArray(R.array.nationality_list);
            Nationality.setSelection(Arrays.asList(nationality_list ).indexOf(getIntent().getStringExtra("nationality")));

            //Get UtilityBill
            Spinner UtilityBill =  (Spinner)findViewById(R.id.ddUtilityBill);
            String [] utility_bill_list = getResources().getStringArray(R.array.utility_bill_list);
            // The utility bill is matched the same way as gender and nationality, against
            // utility_bill_list.
            UtilityBill.setSelection(Arrays.asList(utility_bill_list ).indexOf(getIntent().getStringExtra("utilityBill")));

            //Get Customer Picture
            ImageView Picture = (ImageView) findViewById(R.id.customerPicture);
            // Convert string to Bitmap
            kyc_utility util = new kyc_utility();
            // The picture travels as text in the extra, and kyc_utility.stringToBitmap turns it
            // back into a Bitmap for the ImageView.
            Bitmap photo = util.stringToBitmap(getIntent().getStringExtra("picture"));
            Picture.setImageBitmap(photo);

        }
        catch (Exception e){
            // Show the error to the user
            new AlertDialog.Builder(this)
                    .setTitle("KYC Management")
                    .setMessage(e.getMessage())
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_kyc, menu);
        // Returning true makes the inflated menu_edit_kyc menu show.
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
            // The settings item is consumed here with no action taken.
            return true;
        }

        // Any other item, including Home/Up, falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler with the public void name(View) signature that a layout's android:onClick
     * attribute needs. It validates the form, then takes one of three paths based on who owns the
     * entered email. With no owner, or when the owner is this same record, it saves the record.
     * When another record owns the email, it refuses and saves nothing.
     */
    public void editClickHandler(View view){
        try{
            // Holds the names of empty fields, each followed by ", ". An empty string at the end
            // means validation passed.
            String Err = "";

            //Get Title
            EditText Title =  (EditText)findViewById(R.id.etTitle);
            String title = Title.getText().toString();

            // The id stored by onCreate. It is used both as the record id for the update and to
            // tell whether a matching email belongs to this record.
            int id = temp_kyc.getID();

            //Validate fields
            if (title.isEmpty())
                Err += "Title, ";

            //Get FirstName
            EditText FirstName =  (EditText)findViewById(R.id.etFirstName);
            String firstName = FirstName.getText().toString();
            if (firstName.isEmpty())
                Err += "FirstName, ";


            //Get LastName
            EditText LastName =  (EditText)findViewById(R.id.etLastName);
            String lastName = LastName.getText().toString();
            if (lastName.isEmpty())
                Err += "LastName, ";


            //Get NameOnCard
            EditText NameOnCard =  (EditText)findViewById(R.id.etNameOnCard);
            String nameOnCard = NameOnCard.getText().toString();
            if (nameOnCard.isEmpty())
                Err += "Name On Card, ";


            //Get CustomerID
            EditText CustomerID =  (EditText)findViewById(R.id.etCustomerID);
            String customerID = CustomerID.getText().toString();
            if (customerID.isEmpty())
                Err += "Customer ID, ";

            //Get Email
            EditText Email =  (EditText)findViewById(R.id.etEmail);
            String email = Email.getText().toString();
            if (email.isEmpty())
                Err += "Email, ";

            //Get PhoneNumber
            EditText PhoneNumber =  (EditText)findViewById(R.id.etPhoneNumber);
            String phoneNumber = PhoneNumber.getText().toString();
            if (phoneNumber.isEmpty())
                Err += "Phone Number, ";

            //Get Address
            EditText Address =  (EditText)findViewById(R.id.etAddress);
            String address = Address.getText().toString();
            if (address.isEmpty())
                Err += "Address, ";

            //Get Gender
            Spinner Gender = (Spinner)findViewById(R.id.ddGender);
            // Spinner values are checked like the text fields. An entry only fails here if the
            // selected item's text is empty.
            String gender = Gender.getSelectedItem().toString();
            if (gender.isEmpty())
                Err += "Gender, ";

            //Get Nationality
            Spinner Nationality = (Spinner)findViewById(R.id.ddNationality);
            String nationality = Nationality.getSelectedItem().toString();
            if (nationality.isEmpty())
                Err += "Nationality, ";

            //Get Utility Bill
            Spinner UtilityBill = (Spinner)findViewById(R.id.ddUtilityBill);
            String utilitybill = UtilityBill.getSelectedItem().toString();
            if (utilitybill.isEmpty())
                Err += "Utility Bill, ";


            //Check Errors
            if (!Err.isEmpty()) {
                // The regex strips the trailing comma and spaces. For example, Err "Title, Email,
                // " gives "Kindly fill Title, Email before submitting your request."
                String msg = "Kindly fill " + Err.replaceAll(",\\s*$", "") + " before submitting your request.";

                //Prepare user's feedback for failed request
                new AlertDialog.Builder(this)
                        .setTitle("Missing Field(s)")
                        .setMessage(msg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }else {  //Build kyc and update it in database
                // The handler is built with this activity as its context, and is used for both the
                // email lookup and the update.
                kyc_data_handler db = new kyc_data_handler(this);

                // Build kyc with the edited values
                kyc_model kyc = new kyc_model();
                kyc.setPhoneNumber(phoneNumber);
                kyc.setTitle(title);
                kyc.setLastName(lastName);
                kyc.setNationality(nationality);
                kyc.setCustomerID(customerID);
                kyc.setNameOnCard(nameOnCard);
                kyc.setUtilityBill(utilitybill);
                kyc.setFirstName(firstName);
                kyc.setEmail(email);
                kyc.setAddress(address);
                kyc.setGender(gender);
                // Copies the id from temp_kyc into the new model, which is built from scratch from
                // the form values.
                kyc.setID(id);

                //Check if a kyc with this email already exists
                kyc_model kyc_exists = db.check_email_exists(email);
                // A null result means no record uses this email, so saving cannot collide with
                // another record.
                if (kyc_exists == null) {
                    //Save updated kyc details
                    String result = db.updateKYC(kyc);
                    // The fields are cleared and the success dialog shown only when updateKYC
                    // returns "Successful". Its OK button just dismisses, so the user stays on
                    // this screen.
                    if (result ==   "Successful") {
                        //Clear all fields
                        LastName.setText("");
                        // Only the EditText fields are cleared. The three spinners keep their
                        // current selections.
                        FirstName.setText("");
                        Title.setText("");
                        NameOnCard.setText("");
                        CustomerID.setText("");
                        Email.setText("");
                        PhoneNumber.setText("");
                        Address.setText("");


                        //Inform user that's its update was successful.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        // Now configure the AlertDialog
                        alertDialog.setTitle("KYC Management");
                        alertDialog.setMessage("KYC Update was successful.");
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                dialog.cancel();
                            }
                        });
                        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                        // Showing Alert Message
                        alertDialog.show();
                    }
                }else if (kyc_exists.getID() == id){  //Email belongs to the kyc being edited
                    //Save updated kyc details
                    String result = db.updateKYC(kyc);
                    // This branch runs when the email's owner has the same id, meaning the user
                    // kept this record's own email. Unlike the null-owner branch, a non-success
                    // result here is shown to the user.
                    if (result ==   "Successful") {
                        //Clear all fields
                        LastName.setText("");
                        FirstName.setText("");
                        Title.setText("");
                        NameOnCard.setText("");
                        CustomerID.setText("");
                        Email.setText("");
                        PhoneNumber.setText("");
                        Address.setText("");

                        //Inform user that it was successful.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        // Now configure the AlertDialog
                        alertDialog.setTitle("KYC Management");
                        alertDialog.setMessage("KYC Update was successful.");
                        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                Intent intent = new Intent(EditKYCActivity.this, MainActivity.class);
                                // In this branch, pressing OK leaves the screen by starting
                                // MainActivity instead of just dismissing the dialog.
                                startActivity(intent);
                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();
                    } else{ //error message to a dialog window.
                        //Inform user that its update failed.
                        new AlertDialog.Builder(this)
                                .setTitle("KYC Management")
                                .setMessage(result)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    // The failure dialog shows updateKYC's returned text as its
                                    // message. The form is not cleared, so the user can correct it
                                    // and submit again.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked OK button
                                        dialog.cancel();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }else{  //'KYC already exists.'
                    //Inform user that kyc with provided email has been created already.
                    new AlertDialog.Builder(this)
                            .setTitle("KYC Management")
                            .setMessage("KYC with email: " + email + " exists already.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                // Another record already uses this email, so nothing is saved and
                                // the form keeps its values for correction.
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
        catch (Exception e){
            // Show the error to the user
            new AlertDialog.Builder(this)
                    .setTitle("KYC Management")
                    .setMessage(e.getMessage())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // The outer catch covers every step above, including view lookups, spinner
                        // reads and database calls, and shows the exception message with no other
                        // recovery.
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }



}
