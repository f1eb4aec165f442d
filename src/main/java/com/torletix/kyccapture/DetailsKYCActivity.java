package com.torletix.kyccapture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Read-only view of one KYC record. Every shown value comes from the launching Intent's extras, so
 * the key names below must match the ones the sender used.
 */
public class DetailsKYCActivity extends ActionBarActivity {


    /**
     * Keeps only the record ID parsed from the "id" extra. The other fields are displayed but not
     * stored here.
     */
    final kyc_model temp_kyc = new kyc_model();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_details_kyc);

        // One failure anywhere in this block stops the remaining fields from being filled and
        // shows the exception message instead. Fields set before the failure keep their text.
        try {
            //Get Title
            TextView Title =  (TextView)findViewById(R.id.etTitle);
            // Title is filled before the ID is parsed, so it still shows when the ID is bad.
            Title.setText(getIntent().getStringExtra("title"));

            String id = getIntent().getStringExtra("id");
            // parseInt throws NumberFormatException on a missing or non-numeric "id", such as
            // "12a". The name, contact and picture fields then stay blank.
            temp_kyc.setID(Integer.parseInt(id));

            //Get FirstName
            TextView FirstName =  (TextView)findViewById(R.id.etFirstName);
            FirstName.setText(getIntent().getStringExtra("firstname"));

            //Get LastName
            TextView LastName =  (TextView)findViewById(R.id.etLastName);
            LastName.setText(getIntent().getStringExtra("lastname"));

            //Get NameOnCard
            TextView NameOnCard =  (TextView)findViewById(R.id.etNameOnCard);
            NameOnCard.setText(getIntent().getStringExtra("nameOnCard"));

            //Get CustomerID
            TextView CustomerID =  (TextView)findViewById(R.id.etCustomerID);
            CustomerID.setText(getIntent().getStringExtra("customerID"));

            //Get Email
            TextView Email =  (TextView)findViewById(R.id.etEmail);
            Email.setText(getIntent().getStringExtra("email"));

            //Get PhoneNumber
            TextView PhoneNumber =  (TextView)findViewById(R.id.etPhoneNumber);
            PhoneNumber.setText(getIntent().getStringExtra("phonenumber"));

            //Get Address
            TextView Address =  (TextView)findViewById(R.id.etAddress);
            Address.setText(getIntent().getStringExtra("address"));

            //Get Gender
            TextView Gender =  (TextView)findViewById(R.id.ddGender);
            Gender.setText(getIntent().getStringExtra("gender"));

            //Get Nationality
            TextView Nationality =  (TextView)findViewById(R.id.ddNationality);
            Nationality.setText(getIntent().getStringExtra("nationality"));

            //Get UtilityBill
            TextView UtilityBill =  (TextView)findViewById(R.id.ddUtilityBill);
            UtilityBill.setText(getIntent().getStringExtra("utilityBill"));

            //Get Customer Picture
            ImageView Picture = (ImageView) findViewById(R.id.customerPicture);
            // Convert string to Bitmap
            kyc_utility util = new kyc_utility();
            // The picture travels as a string extra and is turned back into a Bitmap here.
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
        getMenuInflater().inflate(R.menu.menu_details_kyc, menu);
        // Returning true makes the inflated menu visible.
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
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
