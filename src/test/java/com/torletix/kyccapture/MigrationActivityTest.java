/*
 * Runs a separate Java process from the portal service source under stubs/portal, with port 0 and
 * a one-line users file, and reads the url it listens on from its first output line. Each test
 * saves that url through settings, opens MigrationActivity from MainActivity's menu, fills in
 * credentials, and presses Migrate and then Yes. The migrate helper then polls the main looper
 * until a new dialog replaces the confirmation. The tests compare that dialog's message, the
 * records left in the store, and the lines the service prints for each record it keeps.
 */
package com.torletix.kyccapture;

import static com.torletix.kyccapture.MainActivityTest.kyc;
import static com.torletix.kyccapture.MainActivityTest.saveUrl;
import static com.torletix.kyccapture.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Migrates through MigrationActivity, opened from MainActivity, to the stand-in service in
 * stubs/portal started as the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationActivityTest {

    private Process portal;
    private BufferedReader portalOut;
    private String portalUrl;
    private MainActivity main;
    private kyc_data_handler db;

    @Before
    public void startPortal() throws Exception {
        // Holds one user line in name:password form; the tests that succeed log in with that pair,
        // and the wrong-password test changes only the password.
        File users = File.createTempFile("users", ".txt");
        users.deleteOnExit();
        Files.write(users.toPath(), "agent:secret\n".getBytes());
        // The java launcher runs a single source file directly; the arguments are port 0 and the
        // path of the users file.
        portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/portal/PortalService.java", "0", users.getPath()).start();
        portalOut = new BufferedReader(new InputStreamReader(portal.getInputStream()));
        // readLine blocks until the service prints its first line, so no test runs before it
        // listens; removing the prefix leaves the url to save in settings.
        portalUrl = portalOut.readLine().replace("Listening on ", "");
        main = startApp().get();
        db = new kyc_data_handler(main);
    }

    @After
    public void stopPortal() {
        // Ends the service after each test, so every test gets its own process and port.
        portal.destroy();
    }

    private MigrationActivity openMigration(String username, String password) {
        // The menu click records the Intent; building the activity from it runs its create, start
        // and resume.
        shadowOf(main).clickMenuItem(R.id.action_migrate);
        MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) migration.findViewById(R.id.etUsername)).setText(username);
        ((EditText) migration.findViewById(R.id.etPassword)).setText(password);
        return migration;
    }

    /**
     * Taps Migrate, then Yes, and returns the message of the next dialog, waiting for the
     * background calls to the service.
     */
    private String migrate(MigrationActivity migration) throws InterruptedException {
        migration.findViewById(R.id.btnMigrate).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to migrate all captured KYCS?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loop waits up to 30 s, sleeping 20 ms between looper idles so the results of the
        // background tasks get delivered. If no new dialog appears in time, the confirmation's own
        // message is returned and the caller's assertion fails on that text.
        long deadline = System.currentTimeMillis() + 30000;
        while (ShadowAlertDialog.getLatestAlertDialog() == confirm && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void migratesEveryStoredKyc() throws Exception {
        saveUrl(main, portalUrl);
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        db.addKYC(kyc("Ben", "Eze", "ben@example.com", "C2"));

        // Both records are accepted, so the local store is emptied.
        assertEquals("Migration Completed.", migrate(openMigration("agent", "secret")));

        assertEquals(0, db.getKYCSCount());
        // The service prints one line per kept record, in the order the records were stored,
        // naming the user who sent it.
        assertEquals("Kept KYC C1: Obi Ada <ada@example.com> from agent", portalOut.readLine());
        assertEquals("Kept KYC C2: Eze Ben <ben@example.com> from agent", portalOut.readLine());
    }

    @Test
    public void wrongPasswordSendsNothing() throws Exception {
        saveUrl(main, portalUrl);
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        MigrationActivity migration = openMigration("agent", "wrong");

        // A failed login removes nothing and enables Migrate again, so the user can retry.
        assertEquals("Invalid Username/Password", migrate(migration));

        assertEquals(1, db.getKYCSCount());
        assertTrue(((Button) migration.findViewById(R.id.btnMigrate)).isEnabled());
    }

    @Test
    public void refusedRecordStaysStored() throws Exception {
        saveUrl(main, portalUrl);
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        // Both records share the customer id C1; judging by the assertions, the service keeps the
        // first and refuses the second. The result is a partial message counting 1 out of 2, with
        // only the refused record left stored.
        db.addKYC(kyc("Ben", "Eze", "ben@example.com", "C1"));

        assertEquals("Migration was partially completed. Migration was completed for 1 KYC(S) out of 2."
                + " Try again to migrate the remaining.", migrate(openMigration("agent", "secret")));

        List<kyc_model> left = db.getAllKYCS();
        assertEquals(1, left.size());
        assertEquals("ben@example.com", left.get(0).getEmail());
    }

    @Test
    public void serviceLostAfterLoginKeepsRecords() throws Exception {
        saveUrl(main, portalUrl);
        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        // The second background task, which sends the records, starts after the service is gone.
        AtomicInteger tasks = new AtomicInteger();
        // Each background task runs on a new thread. Before the second task starts, the service is
        // killed, and the override waits for the process to exit, so the login succeeds but the
        // sending step finds nothing listening.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (tasks.incrementAndGet() == 2) {
                portal.destroy();
                portal.onExit().join();
            }
            new Thread(task).start();
        });
        MigrationActivity migration = openMigration("agent", "secret");

        assertEquals("Migration was not successful. Try again.", migrate(migration));

        // Losing the service mid-run keeps the record and enables Migrate again.
        assertEquals(1, db.getKYCSCount());
        assertTrue(((Button) migration.findViewById(R.id.btnMigrate)).isEnabled());
    }

    @Test
    public void checksStopTheRunBeforeTheService() throws Exception {
        // The checks fire in order. Empty credentials are refused first, then a missing url, then
        // an empty store, and only then is the service called.
        MigrationActivity migration = openMigration("", "");
        assertEquals("Enter your Northwind Portal username and password.", migrate(migration));

        migration = openMigration("agent", "secret");
        assertEquals("Web Service Url is not configured. Go to Settings to configure URL.", migrate(migration));

        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        saveUrl(main, "http://127.0.0.1:" + closedPort + "/PortalService.asmx");
        // With a url that no service answers, the empty-store message still appears, so the store
        // is checked before any call is made.
        assertEquals("There are no KYCS to migrate", migrate(migration));

        db.addKYC(kyc("Ada", "Obi", "ada@example.com", "C1"));
        // With a record stored, the unreachable url gives the generic error, and the record stays
        // stored.
        assertEquals("Error. Try Again", migrate(migration));
        assertEquals(1, db.getKYCSCount());
    }
}
