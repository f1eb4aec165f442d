/*
 * Drives the register, details and edit screens the way a user reaches them: through
 * MainActivity's menu, row tap and long press, then by building the next Intent that MainActivity
 * started. Because of this, the extras each screen reads are the ones MainActivity really sends.
 * Records are seeded with the kyc fixture from MainActivityTest and read back through
 * kyc_data_handler to check what was stored, shown or refused. Dialog outcomes are read from the
 * latest alert dialog. Each test expects an empty store at its start, for example a count of 1
 * after a single insert.
 */
package com.torletix.kyccapture;

import static com.torletix.kyccapture.MainActivityTest.kyc;
import static com.torletix.kyccapture.MainActivityTest.rowText;
import static com.torletix.kyccapture.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Register, view and edit, each reached from MainActivity as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class KycRecordsTest {

    /**
     * The cast to TextView also covers EditText. On the details screen even the gender,
     * nationality and bill ids are read this way, while the edit screen's are Spinners and are
     * read with getSelectedItem instead.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns whatever alert was shown last, so an action that shows no new dialog leaves the
     * previous message in place.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The width tells which picture is on screen: 96 is the register screen's empty placeholder, 8
     * the camera thumbnail the tests send, and 4 the fixture's stored picture.
     */
    private static Bitmap shownPicture(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.customerPicture)).getDrawable()).getBitmap();
    }

    /**
     * Fills the register form; the spinners take the items at the given positions.
     */
    private static void fillForm(Activity screen, String title, String email, int gender) {
        // Gender position 0 counts as not chosen: the refusal test passes 0 and Gender is listed
        // as missing, while position 2 is stored as "Female".
        type(screen, R.id.etTitle, title);
        type(screen, R.id.etFirstName, "Ada");
        type(screen, R.id.etLastName, "Obi");
        type(screen, R.id.etNameOnCard, "ADA OBI");
        type(screen, R.id.etCustomerID, "C7");
        type(screen, R.id.etEmail, email);
        type(screen, R.id.etPhoneNumber, "08031234567");
        type(screen, R.id.etAddress, "1 Marina, Lagos");
        ((Spinner) screen.findViewById(R.id.ddGender)).setSelection(gender);
        ((Spinner) screen.findViewById(R.id.ddNationality)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.ddUtilityBill)).setSelection(1);
    }

    /**
     * The menu click only records the started Intent; building the activity from that Intent and
     * calling setup runs its create, start and resume.
     */
    private static RegisterKYCActivity openRegister(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_register);
        return Robolectric.buildActivity(RegisterKYCActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void registerTakesPhotoStoresRecordAndListsIt() {
        ActivityController<MainActivity> app = startApp();
        RegisterKYCActivity register = openRegister(app.get());
        // Before any photo is taken, the 96-wide placeholder is shown.
        assertEquals(96, shownPicture(register).getWidth());

        fillForm(register, "Dr", "ada@example.com", 2);
        register.findViewById(R.id.btnPicture).performClick();
        // The photo button must start the camera for a result with ACTION_IMAGE_CAPTURE; the
        // result is then fed back under the "data" extra, which is where a camera returns its
        // small thumbnail.
        ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An 8 by 6 image painted red, so the width shows which picture is displayed and a pixel
        // check shows the stored copy keeps its content.
        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        register.findViewById(R.id.btnAttach).performClick();
        // After Attach, the thumbnail (width 8) replaces the placeholder.
        assertEquals(8, shownPicture(register).getWidth());
        register.findViewById(R.id.btnRegister).performClick();

        // Success also resets the form: the email field is emptied and the picture goes back to
        // the 96-wide placeholder.
        assertEquals("KYC Registration was successful.", dialogMessage());
        assertEquals("", text(register, R.id.etEmail));
        assertEquals(96, shownPicture(register).getWidth());
        kyc_model stored = new kyc_data_handler(register).check_email_exists("ada@example.com");
        assertEquals("Female", stored.getGender());
        // Decoding the stored text gives height 6 and a red pixel at (3, 3), so the exact
        // thumbnail was stored, not a scaled or placeholder image.
        Bitmap picture = new kyc_utility().stringToBitmap(stored.getPicture());
        assertEquals(6, picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(3, 3));

        // Pausing and resuming runs MainActivity.onResume, which rebuilds the list from the store.
        app.pause().resume();
        ListView list = (ListView) app.get().findViewById(R.id.kycListView);
        assertEquals(1, list.getAdapter().getCount());
        // Rows show the last name before the first name.
        assertEquals("Obi Ada", rowText(list, 0, R.id.kycName));
    }

    @Test
    public void registerRefusesMissingFieldsAndStoredEmail() {
        MainActivity main = startApp().get();
        kyc_data_handler db = new kyc_data_handler(main);
        db.addKYC(kyc("Ben", "Eze", "ben@example.com", "C2"));
        RegisterKYCActivity register = openRegister(main);

        // An empty title, an empty email, gender position 0 and no photo give a message that names
        // exactly those four fields, in the order checked.
        fillForm(register, "", "", 0);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Kindly fill Title, Email, Gender, Picture before submitting your request.", dialogMessage());

        register.findViewById(R.id.btnPicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        fillForm(register, "Dr", "ben@example.com", 1);
        register.findViewById(R.id.btnRegister).performClick();
        // An email that is already stored is refused, and the count stays 1.
        assertEquals("KYC with email: ben@example.com exists already.", dialogMessage());
        assertEquals(1, db.getKYCSCount());

        // Saved without Attach: the photo taken is stored, not the placeholder.
        fillForm(register, "Dr", "ada@example.com", 1);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("KYC Registration was successful.", dialogMessage());
        assertEquals(8, new kyc_utility().stringToBitmap(db.check_email_exists("ada@example.com").getPicture()).getWidth());
    }

    @Test
    public void tappedRowShowsEveryField() {
        // Seeded before startApp, so the first onResume already lists it; the stored copy is read
        // back to learn the id that the store assigned.
        kyc_data_handler db = new kyc_data_handler(RuntimeEnvironment.getApplication());
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        kyc_model stored = db.getAllKYCS().get(0);
        MainActivity main = startApp().get();
        ListView list = (ListView) main.findViewById(R.id.kycListView);

        // performItemClick goes through the listener that onCreate set for taps, which opens the
        // details screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsKYCActivity.class.getName(), opened.getComponent().getClassName());
        DetailsKYCActivity details = Robolectric.buildActivity(DetailsKYCActivity.class, opened).setup().get();

        // The id travels as text in the extras, so matching the stored id shows the details screen
        // parsed it back.
        assertEquals(stored.getID(), details.temp_kyc.getID());
        assertEquals("Mr", text(details, R.id.etTitle));
        assertEquals("Ada", text(details, R.id.etFirstName));
        assertEquals("Obi", text(details, R.id.etLastName));
        assertEquals("Ada Obi", text(details, R.id.etNameOnCard));
        assertEquals("C1", text(details, R.id.etCustomerID));
        assertEquals("ada@example.com", text(details, R.id.etEmail));
        // The fixture builds the phone number as "0803" plus the customer id, here giving
        // "0803C1".
        assertEquals("0803C1", text(details, R.id.etPhoneNumber));
        assertEquals("1 Marina, Lagos", text(details, R.id.etAddress));
        assertEquals("Male", text(details, R.id.ddGender));
        assertEquals("Nigerian", text(details, R.id.ddNationality));
        assertEquals("Water Bill", text(details, R.id.ddUtilityBill));
        assertEquals(4, shownPicture(details).getWidth());
    }

    /**
     * Calls the long-press listener directly with a fresh row view; the position is passed as the
     * row id as well.
     */
    private static EditKYCActivity longPressRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.kycListView);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        return Robolectric.buildActivity(EditKYCActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void longPressedRowIsEditedAndListed() {
        kyc_data_handler db = new kyc_data_handler(RuntimeEnvironment.getApplication());
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        ActivityController<MainActivity> app = startApp();
        EditKYCActivity edit = longPressRow(app.get(), 0);

        assertEquals("Ada", text(edit, R.id.etFirstName));
        // The edit screen preselects each spinner item whose text equals the stored value.
        assertEquals("Male", ((Spinner) edit.findViewById(R.id.ddGender)).getSelectedItem());
        assertEquals("Nigerian", ((Spinner) edit.findViewById(R.id.ddNationality)).getSelectedItem());
        assertEquals("Water Bill", ((Spinner) edit.findViewById(R.id.ddUtilityBill)).getSelectedItem());
        assertEquals(4, shownPicture(edit).getWidth());
        type(edit, R.id.etLastName, "Okafor");
        edit.findViewById(R.id.btnEdit).performClick();

        assertEquals("KYC Update was successful.", dialogMessage());
        app.pause().resume();
        ListView list = (ListView) app.get().findViewById(R.id.kycListView);
        // After the edit and a resume, the row shows the new last name, and the unchanged email
        // shows the same record was updated, not added.
        assertEquals("Okafor Ada", rowText(list, 0, R.id.kycName));
        assertEquals("ada@example.com", rowText(list, 0, R.id.kycEmail));
    }

    @Test
    public void editRefusesMissingFieldsAndAnotherRecordsEmail() {
        kyc_data_handler db = new kyc_data_handler(RuntimeEnvironment.getApplication());
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        db.addKYC(kyc("Ben", "Eze", "ben@example.com", "C2"));
        EditKYCActivity edit = longPressRow(startApp().get(), 0);

        type(edit, R.id.etFirstName, "");
        edit.findViewById(R.id.btnEdit).performClick();
        // Only the empty field, FirstName, is named in the message.
        assertEquals("Kindly fill FirstName before submitting your request.", dialogMessage());

        type(edit, R.id.etFirstName, "Ada");
        type(edit, R.id.etEmail, "ben@example.com");
        edit.findViewById(R.id.btnEdit).performClick();
        assertEquals("KYC with email: ben@example.com exists already.", dialogMessage());
        // The first record keeps its own email, so the refused edit wrote nothing.
        assertEquals("ada@example.com", db.getAllKYCS().get(0).getEmail());
    }

    @Test
    public void dataHandlerReadsEveryColumnInPlace() {
        kyc_data_handler db = new kyc_data_handler(RuntimeEnvironment.getApplication());
        kyc_model added = kyc("Ada", "Obi", "ada@example.com", "C1");
        added.setGender("Female");
        added.setNationality("Ghanaian");
        added.setTitle("Dr");
        db.addKYC(added);
        db.addKYC(kyc("Ben", "Eze", "ben@example.com", "C2"));
        assertEquals(2, db.getKYCSCount());

        kyc_model listed = db.getAllKYCS().get(0);
        kyc_model byId = db.getKYC(listed.getID());
        kyc_model byEmail = db.check_email_exists("ada@example.com");
        for (kyc_model read : new kyc_model[]{listed, byId}) {
            assertEquals("Ada Obi", read.getNameOnCard());
            assertEquals("C1", read.getCustomerID());
            assertEquals("Water Bill", read.getUtilityBill());
        }
        for (kyc_model read : new kyc_model[]{listed, byId, byEmail}) {
            assertEquals(listed.getID(), read.getID());
            assertEquals("Dr", read.getTitle());
            assertEquals("Ada", read.getFirstName());
            assertEquals("Obi", read.getLastName());
            assertEquals("ada@example.com", read.getEmail());
            assertEquals("0803C1", read.getPhoneNumber());
            assertEquals("1 Marina, Lagos", read.getAddress());
            assertEquals("Female", read.getGender());
            assertEquals("Ghanaian", read.getNationality());
            assertEquals(added.getPicture(), read.getPicture());
        }

        db.deleteKYC(byId);
        assertEquals(1, db.getKYCSCount());
        // After the delete, both lookups return null, and the one remaining row is the second
        // record.
        assertNull(db.getKYC(listed.getID()));
        assertNull(db.check_email_exists("ada@example.com"));
        assertEquals("ben@example.com", db.getAllKYCS().get(0).getEmail());
    }
}
