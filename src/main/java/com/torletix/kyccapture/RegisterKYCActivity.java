/*
 * Captures a customer's KYC details and camera photo and saves them as a record in the local
 * store. pictureClickHandler starts the camera, onActivityResult encodes the returned bitmap into
 * the static customerImage field, and attachClickHandler decodes that field to show the photo;
 * onCreate restores the photo from the same field. registerClickHandler checks every input,
 * rejects an email that is already stored, builds a kyc_model and saves it through
 * kyc_data_handler. After a successful save it clears the text fields and the photo.
 */
package com.torletix.kyccapture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class RegisterKYCActivity extends ActionBarActivity {


    /**
     * Request code passed to the camera activity and matched in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Encoded photo string; an empty value means no photo has been captured. Being static, it
     * outlives the activity instance, so onCreate can restore it.
     */
    private static String customerImage = "";
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_kyc);
        imageView = (ImageView) findViewById(R.id.customerPicture);
        // Shows the placeholder when no photo has been captured; otherwise it decodes the stored
        // string and shows that photo.
        if(customerImage.isEmpty()){
            this.imageView.setImageResource(R.drawable.img);
        }
        else{
            Bitmap photo = new kyc_utility().stringToBitmap(customerImage);
            imageView.setImageBitmap(photo);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register_kyc, menu);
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
     * Click handler for the register button. It lists every missing field in a single dialog
     * rather than stopping at the first one.
     */
    public void registerClickHandler(View v){
        try{
            // Collects the labels of empty fields, each followed by ", ", for the dialog message.
            String Err = "";
            EditText Title = (EditText) findViewById(R.id.etTitle);
            String title = Title.getText().toString();
            if(title.isEmpty()){
                Err += "Title, ";
            }
            EditText FirstName = (EditText) findViewById(R.id.etFirstName);
            String firstName = FirstName.getText().toString();
            if(firstName.isEmpty()){
                Err += "FirstName, ";
            }
            EditText LastName = (EditText) findViewById(R.id.etLastName);
            String lastName = LastName.getText().toString();
            if(lastName.isEmpty()){
                Err += "LastName, ";
            }
            EditText NameOnCard = (EditText) findViewById(R.id.etNameOnCard);
            String nameOnCard = NameOnCard.getText().toString();
            if(nameOnCard.isEmpty()){
                Err += "Name On Card, ";
            }
            EditText CustomerID = (EditText) findViewById(R.id.etCustomerID);
            String customerID = CustomerID.getText().toString();
            if(customerID.isEmpty()){
                Err += "Customer ID, ";
            }
            EditText Email = (EditText) findViewById(R.id.etEmail);
            String email = Email.getText().toString();
            if(email.isEmpty()){
                Err += "Email, ";
            }
            EditText PhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
            String phoneNumber = PhoneNumber.getText().toString();
            if(phoneNumber.isEmpty()){
                Err += "Phone Number, ";
            }
            EditText Address = (EditText) findViewById(R.id.etAddress);
            String address = Address.getText().toString();
            if(address.isEmpty()){
                Err += "Address, ";
            }
            Spinner Gender = (Spinner) findViewById(R.id.ddGender);
            // A spinner value counts as missing only when the selected item's text is empty;
            // getSelectedItem is dereferenced without a null check.
            String gender = Gender.getSelectedItem().toString();
            if(gender.isEmpty()){
                Err += "Gender, ";
            }
            Spinner Nationality = (Spinner) findViewById(R.id.ddNationality);
            String nationality = Nationality.getSelectedItem().toString();
            if(nationality.isEmpty()){
                Err += "Nationality, ";
            }
            Spinner UtilityBill = (Spinner) findViewById(R.id.ddUtilityBill);
            String utilitybill = UtilityBill.getSelectedItem().toString();
            if(utilitybill.isEmpty()){
                Err += "Utility Bill, ";
            }
            // The placeholder is always shown until a photo is attached, so the check is on the
            // captured photo itself.
            if(customerImage.isEmpty()){
                // Added without a trailing comma because it is always the last label checked.
                Err += "Picture";
            }
            if(!Err.isEmpty()){
                // Removes the trailing comma and spaces: "Title, Email, " becomes "Title, Email",
                // while "Email, Picture" is left unchanged.
                Err = Err.replaceAll(",\\s*$","");
                String msg = "Kindly fill " + Err + " before submitting your request.";
                new AlertDialog.Builder(this).setTitle("Missing Field(s)")
                        .setMessage(msg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_info).show();
            }
            else {
                kyc_data_handler db = new kyc_data_handler(this);
                // A null result means no stored record uses this email; otherwise the duplicate is
                // rejected below.
                if(db.check_email_exists(email) == null){
                    // Bitmap to encoded image
                    kyc_utility util = new kyc_utility();
                    // The stored string is decoded to a bitmap and encoded again with the same
                    // utility before being saved on the record.
                    Bitmap kycPicture = util.stringToBitmap(customerImage);
                    String picture = util.bitmapToString(kycPicture);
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
                    kyc.setPicture(picture);
                    String result = db.addKYC(kyc);
                    // Only the exact text "Successful" clears the form; any other result from
                    // addKYC is shown as it stands.
                    if("Successful".equals(result)){
                        LastName.setText("");
                        FirstName.setText("");
                        Title.setText("");
                        NameOnCard.setText("");
                        CustomerID.setText("");
                        Email.setText("");
                        PhoneNumber.setText("");
                        Address.setText("");
                        // The photo is reset both on screen and in the static field, so the next
                        // record needs a new capture. The spinners keep their current selection.
                        imageView.setImageResource(R.drawable.img);
                        customerImage = "";
                        new AlertDialog.Builder(this).setTitle("KYC Management")
                                .setMessage("KYC Registration was successful.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_info).show();
                    } else{
                        new AlertDialog.Builder(this).setTitle("KYC Management").setMessage(result).
                                setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                } else{
                    new AlertDialog.Builder(this).setTitle("KYC Management")
                            .setMessage("KYC with email: " + email + " exists already.").setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
        } catch (Exception e){
            // Any exception raised during validation or saving is reported with its message, and
            // the form is left as it was.
            new AlertDialog.Builder(this).setTitle("KYC Management").setMessage(e.getMessage())
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    public void pictureClickHandler(View v){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancelled is accepted. The "data" extra is the small bitmap that
        // the image-capture intent returns when no output file is given.
        if (requestCode == CAMERA_REQUEST && resultCode != Activity.RESULT_CANCELED) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The new photo is only stored here; it appears on screen when attachClickHandler runs
            // or when the activity is created again.
            customerImage = new kyc_utility().bitmapToString(photo);
        }
    }

    /**
     * Shows whatever photo is currently stored in customerImage.
     */
    public void attachClickHandler(View v){
        ImageView cameraView = (ImageView) findViewById(R.id.customerPicture);
        Bitmap photo = new kyc_utility().stringToBitmap(customerImage);
        cameraView.setImageBitmap(photo);
    }
}
