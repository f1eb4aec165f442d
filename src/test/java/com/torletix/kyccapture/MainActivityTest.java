/*
 * Shared fixtures for all three test classes: a complete record builder, a launcher-style start, a
 * list row reader and a settings-dialog saver. Its own tests check that the launcher lists stored
 * records and that the settings dialog first saves a url, then replaces it, and refuses an empty
 * one.
 */
package com.torletix.kyccapture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fills every column from four inputs. For example, ("Ada", "Obi", email, "C1") gives the name
     * on card "Ada Obi" and the phone "0803C1", and the picture is a 4 by 4 bitmap encoded by
     * kyc_utility, which is why it shows 4 wide.
     */
    static kyc_model kyc(String first, String last, String email, String customerID) {
        kyc_model kyc = new kyc_model();
        kyc.setTitle("Mr");
        kyc.setFirstName(first);
        kyc.setLastName(last);
        kyc.setNameOnCard(first + " " + last);
        kyc.setCustomerID(customerID);
        kyc.setEmail(email);
        kyc.setPhoneNumber("0803" + customerID);
        kyc.setAddress("1 Marina, Lagos");
        kyc.setGender("Male");
        kyc.setNationality("Nigerian");
        kyc.setUtilityBill("Water Bill");
        kyc.setPicture(new kyc_utility().bitmapToString(
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
        return kyc;
    }

    /**
     * Starts the app as the launcher does.
     */
    static ActivityController<MainActivity> startApp() {
        // Uses the manifest's launch Intent for the package, the one a home screen sends; setup
        // then runs create, start and resume, so the list is already filled.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torletix.kyccapture");
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static String rowText(ListView list, int position, int id) {
        // Inflates a fresh row with no view to reuse, so the text read belongs to that position
        // alone.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsStoredKycs() {
        kyc_data_handler db = new kyc_data_handler(RuntimeEnvironment.getApplication());
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        db.addKYC(kyc("Ben", "Eze", "ben@example.com", "C2"));

        ListView list = (ListView) startApp().get().findViewById(R.id.kycListView);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Obi Ada", rowText(list, 0, R.id.kycName));
        assertEquals("ada@example.com", rowText(list, 0, R.id.kycEmail));
        assertEquals("0803C1", rowText(list, 0, R.id.kycPhoneNumber));
        assertEquals("Eze Ben", rowText(list, 1, R.id.kycName));
    }

    /**
     * Fills the settings dialog's EditText and presses Save, then idles the main looper so
     * anything the click posted, such as the refusal alert, runs before the caller asserts.
     */
    static void saveUrl(MainActivity main, String url) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSavesThenReplacesUrlAndRefusesEmpty() {
        MainActivity main = startApp().get();
        kyc_data_handler db = new kyc_data_handler(main);

        saveUrl(main, "http://127.0.0.1:8080/Portal.asmx");
        assertEquals("http://127.0.0.1:8080/Portal.asmx", db.getUrl());

        // Reopening the dialog shows the url saved by the first call.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals("http://127.0.0.1:8080/Portal.asmx",
                ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        saveUrl(main, "http://127.0.0.1:9090/Portal.asmx");
        assertEquals("http://127.0.0.1:9090/Portal.asmx", db.getUrl());

        // An empty url is refused: the stored url keeps the second value and the refusal alert is
        // the latest dialog.
        saveUrl(main, "");
        assertEquals("http://127.0.0.1:9090/Portal.asmx", db.getUrl());
        assertEquals("Web Service Url was not saved: enter a URL.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
