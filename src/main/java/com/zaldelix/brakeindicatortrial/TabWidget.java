/*
 * Hosts the app's six tabs and owns the shared static DataSet state that they read. Five tabs show
 * BrakingActivity and one shows Preferences. On create and resume it loads today's braking and
 * acceleration values and the per-day history from text files in a folder on external storage, and
 * on pause and destroy it writes them back. Once location permissions are held, each GPS fix goes
 * through locationListener. The listener turns speed changes into g values, records finished
 * braking or acceleration episodes into the daily lists and keeps a rolling window of real-time
 * samples. A launch counter in the activity's own preferences decides when the rating dialog
 * appears.
 */
package com.zaldelix.brakeindicatortrial;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.TabHost;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Most working state lives in static DataSet fields rather than here, so other activities see the
 * values the GPS listener writes.
 */
public class TabWidget extends TabActivity {

    TabHost tabHost;
    /**
     * Set to true while a fix is being processed; a fix that arrives while it is true only clears
     * it and is otherwise ignored.
     */
    public static boolean isInProgress;
    private PowerManager.WakeLock wakeLock;
    public Timer myTimer;
    int cnt = 0, time = 0;
    long lastTime = 0;
    /**
     * Index into DataSet.times, reset to 0 in onCreate so lastTime takes the first entry.
     */
    long tcnt = 0;
    /**
     * Becomes true only once all four permissions are held; onPause skips saving while it is
     * false.
     */
    boolean granted;
    LocationManager locationManager;
    FileOutputStream fileOutputStream = null;
    FileWriter fileWriter = null;
    BufferedWriter bufferedWriter = null;
    OutputStreamWriter outputStreamWriter;
    Intent intent;

    SharedPreferences sp;

    float averageA = 0.0f, averageB = 0.0f;

    AlertDialog permissionsDialog, settingsDialog;
    /**
     * Request code that onRequestPermissionsResult matches before it handles the grant results.
     */
    int PERMISSION_ALL = 1;

    /**
     * All four are requested together, and hasPermissions must find every one granted before GPS
     * updates start.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The listener keeps its own lastSpeed and lastTime fields, and onLocationChanged reads those
     * rather than these activity fields.
     */
    float lastB = 0.0f, lastA = 0.0f, lastSpeed = 0.0f;

    /**
     * The dialog shows when onCreate finds the launch counter at zero and no rating stored;
     * "Remind me later" has no listener, so it only closes the dialog and isRated stays false.
     */
    void showMarketDlg() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Rate Smart Speedometer")
                .setMessage("If you like the app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate us on Market", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.zaldelix.brakeindicatortrial"));

                        startActivity(intent);
                        // Runs right after the store page opens, so the prompt stops for good
                        // whether or not a rating is left.
                        setRated();
                    }
                })
                .setNegativeButton("Remind me later", null)
                .show();
    }

    /**
     * Uses the activity-private preferences, the same store that holds the launch counter, and
     * commit writes synchronously.
     */
    void setRated() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRated", true);
        editor.commit(); // Apply changes
    }

    boolean isRated() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        return preferences.getBoolean("isRated", false);
    }

    /**
     * Stops at the first permission not granted; a null context, a null array or an empty array
     * skips the loop and yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.main);

        // Restore preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // 10 is the default when nothing is stored yet, so the very first launch reads 10.
        int launches = settings.getInt("MyInt", 10);
        boolean isRotated = settings.getBoolean("MyBoolean", false);
        DataSet.launches = launches;

        // The counter drops by one on each launch and is saved in onDestroy. From a fresh install
        // the launches read 10, 9, ..., 1, and the launch that reads 0 shows the dialog and resets
        // the counter to 5. The launches after that read 5, 4, 3, 2, 1, and the one that reads 0
        // shows it again. Once rated, the counter keeps falling until it stops at -1000.
        if (DataSet.launches == 0 && !isRated()) {
            showMarketDlg();
            DataSet.launches = 5; //show every 5-th launch
        } else {
            if (DataSet.launches > -1000) {
                DataSet.launches--;
            }
        }

        DataSet.init();
        DataSet.isRotated = false;

        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String filesPath = Environment.getExternalStorageDirectory().toString();
        // mkdirs does nothing if the folder already exists, and its result is not checked.
        File dirSS = new File(filesPath + "/" + "SmartSpeedometer");
        dirSS.mkdirs();

        // readFiles must run first. When readHistory finds that the stored date is not today, it
        // truncates today's file and zeroes the totals that readFiles just loaded. A missing file
        // throws FileNotFoundException, which skips the rest of the block, so a missing today's
        // file also skips readHistory.
        try {
            readFiles();
            readHistory();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The flag is set only when the counter read as 10, which is also the no-stored-value
        // default, while braking, acceleration or day data was loaded from files.
        DataSet.isExpired = false;
        if (launches == 10) {
            if (DataSet.totalBrakes > 0 || DataSet.totalAccels > 0 || DataSet.totalDays > 0) {
                DataSet.isExpired = true;
            }
        }
        DataSet.total = 0;

        // Create tab's window
        Resources res = getResources(); // Resource object to get Drawables
        tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, BrakingActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("brt").setIndicator("Braking").setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        spec = tabHost.newTabSpec("acc").setIndicator("Accel").setContent(intent);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("spd").setIndicator("Speed").setContent(intent);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("todayhst").setIndicator("Today's Stats").setContent(intent);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("hst").setIndicator("History").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, Preferences.class);
        spec = tabHost.newTabSpec("set").setIndicator("Settings").setContent(intent);
        tabHost.addTab(spec);

        // selectedTab is set by hand here because the change listener is registered only
        // afterwards and does not fire for this initial selection.
        tabHost.setCurrentTab(2);
        DataSet.selectedTab = 2;
        setTabColor(tabHost);
        tcnt = 0;
        lastTime = DataSet.times[(int) tcnt];
        lastSpeed = 0;

        // The listener reads "sensPref1" and "timePref" through DataSet.sp. That field is assigned
        // here, before location updates are requested further down.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        DataSet.sp = sp;
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // Maps tab tags to indices 0 to 4; the "set" tab has no branch, so selectedTab
                // keeps the last data tab.
                if (s == "brt") {
                    DataSet.selectedTab = 0;
                }
                if (s == "acc") {
                    DataSet.selectedTab = 1;
                }
                if (s == "spd") {
                    DataSet.selectedTab = 2;
                }
                if (s == "todayhst") {
                    DataSet.selectedTab = 3;
                }
                if (s == "hst") {
                    DataSet.selectedTab = 4;
                }
                setTabColor(tabHost);
            }
        });

        // Not cancelable, so the user must either request the permissions again or leave the app.
        permissionsDialog = new AlertDialog.Builder(TabWidget.this).create();
        permissionsDialog.setTitle("");
        permissionsDialog.setMessage("This app needs Location and Storage permissions to work without any problems.");
        permissionsDialog.setCancelable(false);
        permissionsDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, Grant permissions", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionsDialog.dismiss();
                // Asks again only if something is still missing; the answer comes back through
                // onRequestPermissionsResult.
                if (!hasPermissions(TabWidget.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(TabWidget.this, PERMISSIONS, PERMISSION_ALL);
                }
            }
        });
        permissionsDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Exit app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionsDialog.dismiss();
                finish();
            }
        });

        // Shown when the system will no longer display the permission prompt, so the only ways
        // forward are the app's details page in system settings or exiting.
        settingsDialog = new AlertDialog.Builder(TabWidget.this).create();
        settingsDialog.setTitle("");
        settingsDialog.setMessage("You have denied some permissions. Allow all permission at [Settings] > [Permissions]");
        settingsDialog.setCancelable(false);
        settingsDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Go to Settigs", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settingsDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                // NEW_TASK lets the settings screen open in its own task, since this activity
                // finishes right after starting it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        settingsDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Exit app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settingsDialog.dismiss();
                finish();
            }
        });

        // With permissions missing, GPS startup waits for onRequestPermissionsResult. Otherwise
        // updates start now with a 1000 ms minimum interval and 0 m minimum distance, so fixes can
        // arrive about once a second even without movement. If the GPS provider is off, nothing is
        // requested and only gpsEnabled is cleared.
        if (!hasPermissions(TabWidget.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(TabWidget.this, PERMISSIONS, PERMISSION_ALL);
        } else {
            granted = true;

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (!locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                DataSet.gpsEnabled = false;
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                DataSet.gpsEnabled = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            // Only denied entries are collected. gr counts the denials, so an empty result array
            // leaves gr at 0 and takes the granted branch.
            Map<String, Integer> perms = new HashMap<>();
            int gr = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    perms.put(permissions[i], grantResults[i]);
                    gr++;
                }
            }
            if (gr == 0) // All Permission Granted
            {
                granted = true;

                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                if (!locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    DataSet.gpsEnabled = false;
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                    DataSet.gpsEnabled = true;
                }
            } else {       // Permission Denied
                // Each denied permission shows one of the two dialogs. The rationale dialog is
                // used while the system would still prompt, and the settings dialog once it would
                // not.
                for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                    String permName = entry.getKey();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        permissionsDialog.show();
                    } else {
                        settingsDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Opening a FileWriter without append empties the file, or creates it empty, and closing it
     * leaves a zero-length file.
     */
    void deleteFile() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        FileWriter fw = new FileWriter(filesPath + "/SmartSpeedometer/accelerations4.txt");
        fw.close();
    }

    void deleteHistory() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        FileWriter fw = new FileWriter(filesPath + "/SmartSpeedometer/history.txt");
        fw.close();
    }

    /**
     * Besides emptying the file, it zeroes the counts, the first slots and the daily maxima, so
     * the in-memory day also starts empty.
     */
    void deleteTodayHistory() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        FileWriter fw = new FileWriter(filesPath + "/SmartSpeedometer/today_data.txt");
        fw.close();
        DataSet.totalAccels = 0;
        DataSet.totalBrakes = 0;
        DataSet.brakeValuesG[0] = 0;
        DataSet.accelValuesG[0] = 0;
        DataSet.maxDailyBraking = 0;
        DataSet.maxDailyAcceleration = 0;
    }

    /**
     * Writes the brake g values one per line, a line holding only ";", then the acceleration g
     * values. With two brakes and one acceleration the file reads 0.31, 0.45, ;, 0.22 on four
     * lines. Float.toString always puts a "." in finite values, which readFiles relies on to
     * accept a line.
     */
    void saveToFiles() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        FileWriter fw = new FileWriter(filesPath + "/SmartSpeedometer/today_data.txt");
        BufferedWriter bw = new BufferedWriter(fw);
        for (int i = 0; i < DataSet.totalBrakes; i++) {
            bw.write(Float.toString(DataSet.brakeValuesG[i]));
            bw.newLine();
        }
        bw.write(";");
        bw.newLine();
        for (int i = 0; i < DataSet.totalAccels; i++) {
            bw.write(Float.toString(DataSet.accelValuesG[i]));
            bw.newLine();
        }
        bw.flush();
        bw.close();
        fw.close();
    }

    /**
     * Each line holds brake g, acceleration g, speed in km/h and the sample time from
     * SystemClock.elapsedRealtime (milliseconds since boot), separated by single spaces.
     */
    void saveRT() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        FileWriter fw = new FileWriter(filesPath + "/SmartSpeedometer/rt_data.txt");
        BufferedWriter bw = new BufferedWriter(fw);
        for (int i = 0; i < DataSet.speedCount; i++) {
            bw.write(Float.toString(DataSet.brakeValues[i])
                    + " "
                    + Float.toString(DataSet.accelValues[i])
                    + " "
                    + Float.toString(DataSet.speedValues[i])
                    + " "
                    + Long.toString(DataSet.speedTimes[i]));
            bw.newLine();
        }
        bw.flush();
        bw.close();
        fw.close();
    }

    /**
     * Rebuilds the real-time window from rt_data.txt. Lines that do not split into exactly four
     * space-separated fields are skipped, and speedCount ends at the number of lines accepted.
     */
    void readRT() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        String line;
        InputStream inputStream = new BufferedInputStream(new FileInputStream(filesPath + "/SmartSpeedometer/rt_data.txt"));
        DataSet.speedCount = 0;
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        while ((line = buffreader.readLine()) != null) {
            if (line.split(" ").length == 4) {
                DataSet.brakeValues[DataSet.speedCount] = Float.parseFloat(line.split(" ")[0]);
                DataSet.accelValues[DataSet.speedCount] = Float.parseFloat(line.split(" ")[1]);
                DataSet.speedValues[DataSet.speedCount] = Float.parseFloat(line.split(" ")[2]);
                DataSet.speedTimes[DataSet.speedCount] = Long.parseLong(line.split(" ")[3]);
                DataSet.speedCount++;
            }
        }
        inputStream.close();
    }

    /**
     * Returns early when today's slot at index totalDays has a zero average for both acceleration
     * and braking, which leaves the file from the previous save untouched.
     */
    void saveHistory() throws IOException {
        if(DataSet.dailyAccels[DataSet.totalDays] == 0 && DataSet.dailyBrakes[DataSet.totalDays] == 0){
            return;
        }

        String filesPath = Environment.getExternalStorageDirectory().toString();
        FileWriter fw = new FileWriter(filesPath + "/SmartSpeedometer/history.txt");
        BufferedWriter bw = new BufferedWriter(fw);

        int dYear, dMonth, dDay, dMinute;

        Calendar cal = Calendar.getInstance();
        dYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is written as 0; readHistory compares it
        // against the same field, so the two stay consistent.
        dMonth = cal.get(Calendar.MONTH);
        dDay = cal.get(Calendar.DAY_OF_MONTH);
        dMinute = cal.get(Calendar.MINUTE);

        // The header "Date day month year minute" has five space-separated fields, the shape
        // readHistory checks before parsing it.
        bw.write("Date " + Integer.toString(dDay) + " " + Integer.toString(dMonth) + " " + Integer.toString(dYear) + " " + Integer.toString(dMinute));
        bw.newLine();

        // Days whose two averages are both zero are skipped in both sections with the same test.
        // This keeps the acceleration lines and brake lines the same length and aligned by index
        // when read back.
        for (int i = 0; i <= DataSet.totalDays; i++) {
            if (DataSet.dailyAccels[i] > 0 || DataSet.dailyBrakes[i] > 0) {
                bw.write(Float.toString(DataSet.dailyAccels[i]) + " " + Integer.toString(DataSet.dailyTyres[i]));
                bw.newLine();
            }
        }
        bw.write(";");
        bw.newLine();
        for (int i = 0; i <= DataSet.totalDays; i++) {
            if (DataSet.dailyBrakes[i] > 0 || DataSet.dailyAccels[i] > 0) {
                bw.write(Float.toString(DataSet.dailyBrakes[i]) + " " + Integer.toString(DataSet.dailyTyres[i]));
                bw.newLine();
            }
        }
        bw.flush();
        bw.close();
        fw.close();
    }

    /**
     * Reads the acceleration section, counting totalDays up from 0, then resets the count at ";"
     * and reads the brake section into the same indices. dailyTyres ends up holding the brake
     * section's values. When the file was written earlier today, the last stored day becomes
     * today's slot again. On a new day, a fresh slot is opened after it.
     */
    void readHistory() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        String line;
        InputStream inputStream = new BufferedInputStream(new FileInputStream(filesPath + "/SmartSpeedometer/history.txt"));
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        boolean afterBreak = false;
        boolean newDay = false;

        int dYear, dMonth, dDay, dMinute;

        DataSet.totalDays = 0;

        line = buffreader.readLine();

        if (line != null) {
            String date[] = line.split(" ");

            Calendar cal = Calendar.getInstance();
            dYear = cal.get(Calendar.YEAR);
            dMonth = cal.get(Calendar.MONTH);
            dDay = cal.get(Calendar.DAY_OF_MONTH);
            dMinute = cal.get(Calendar.MINUTE);

            // A first line that is not a well-formed header keeps today's date in the d fields, so
            // the file is treated as saved today.
            if (date.length == 5 && date[0].contains("Date")) {
                dDay = Integer.parseInt(date[1]);
                dMonth = Integer.parseInt(date[2]);
                dYear = Integer.parseInt(date[3]);
                dMinute = Integer.parseInt(date[4]);
            }

            int nYear, nMonth, nDay, nMinute;
            nYear = cal.get(Calendar.YEAR);
            nMonth = cal.get(Calendar.MONTH);
            nDay = cal.get(Calendar.DAY_OF_MONTH);
            nMinute = cal.get(Calendar.MINUTE);

            if (dDay == nDay && dMonth == nMonth && dYear == nYear) {
                newDay = false;
            } else {
                newDay = true;
            }
        } else {
            // An empty file gives a single zeroed slot 0 as today's day.
            DataSet.totalDays = 0;
            DataSet.dailyAccels[DataSet.totalDays] = 0.0f;
            DataSet.dailyBrakes[DataSet.totalDays] = 0.0f;
            newDay = false;
        }

        while ((line = buffreader.readLine()) != null) {

            // The ";" line itself splits into one field and is skipped by the length check below.
            if (line.contains(";")) {
                DataSet.totalDays = 0;
                afterBreak = true;
            }

            if (!afterBreak) {
                String values[] = line.split(" ");
                // The "." test passes every value written with Float.toString and rejects lines
                // such as the header.
                if (values.length == 2 && values[0].contains(".")) {
                    if (values.length == 2) {
                        DataSet.dailyAccels[DataSet.totalDays] = Float.parseFloat(values[0]);
                        DataSet.dailyTyres[DataSet.totalDays] = Integer.parseInt(values[1]);
                        DataSet.totalDays++;
                    }
                }
            } else {
                String values[] = line.split(" ");
                if (values.length == 2 && values[0].contains(".")) {
                    if (values.length == 2) {
                        DataSet.dailyBrakes[DataSet.totalDays] = Float.parseFloat(values[0]);
                        DataSet.dailyTyres[DataSet.totalDays] = Integer.parseInt(values[1]);
                        DataSet.totalDays++;
                    }
                }
            }
        }

        // Example: three days written today give totalDays 3 after the loop, and the decrement
        // makes index 2 today's slot again. If they were written on an earlier date, index 3 is
        // zeroed as the new day, and today's brake and acceleration file is cleared.
        if (newDay) {
            DataSet.dailyAccels[DataSet.totalDays] = 0;
            DataSet.dailyBrakes[DataSet.totalDays] = 0;
            deleteTodayHistory();
        } else {
            if (DataSet.totalDays > 0) {
                DataSet.totalDays--;
            }
        }
        inputStream.close();
    }

    /**
     * Loads today's individual braking and acceleration g values and recomputes the daily maxima
     * from them, so the maxima always match what was loaded. Lines without "." are ignored, which
     * includes blank lines.
     */
    void readFiles() throws IOException {
        String filesPath = Environment.getExternalStorageDirectory().toString();
        String line;
        InputStream inputStream = new BufferedInputStream(new FileInputStream(filesPath + "/SmartSpeedometer/today_data.txt"));
        DataSet.speedsTotal = 0;
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        boolean afterBreak = false;
        DataSet.totalBrakes = 0;
        DataSet.totalAccels = 0;
        while ((line = buffreader.readLine()) != null) {

            if (line.contains(";")) {
                afterBreak = true;
                continue;
            }
            if (afterBreak) {
                if (line.contains(".")) {
                    DataSet.accelValuesG[DataSet.totalAccels] = Float.parseFloat(line);
                    DataSet.totalAccels++;
                }
            } else {
                if (line.contains(".")) {
                    DataSet.brakeValuesG[DataSet.totalBrakes] = Float.parseFloat(line);
                    DataSet.totalBrakes++;
                }
            }
        }

        inputStream.close();

        DataSet.maxDailyBraking = 0f;
        for (int i = 0; i < DataSet.totalBrakes; i++) {
            if (DataSet.brakeValuesG[i] > DataSet.maxDailyBraking) {
                DataSet.maxDailyBraking = DataSet.brakeValuesG[i];
            }
        }

        DataSet.maxDailyAcceleration = 0f;
        for (int i = 0; i < DataSet.totalAccels; i++) {
            if (DataSet.accelValuesG[i] > DataSet.maxDailyAcceleration) {
                DataSet.maxDailyAcceleration = DataSet.accelValuesG[i];
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only flags the change; onDestroy stores the flag under "MyBoolean".
        DataSet.isRotated = true;
    }

    /**
     * Saves the launch counter, stops GPS updates and writes today's values and the history one
     * last time.
     */
    @Override
    protected void onDestroy() {
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("MyInt", DataSet.launches);
        editor.commit(); // Apply changes

        editor.putBoolean("MyBoolean", DataSet.isRotated);
        editor.commit();

        super.onDestroy();
        // locationManager stays null when permissions were never granted, so removeUpdates runs
        // only when updates may have been requested.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
        DataSet.isFixed = false;
        try {
            saveToFiles();
            saveHistory();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are requested again only when onCreate or the permission result has
        // already created locationManager. onPause does not remove updates, so fixes keep arriving
        // while the activity is in the background.
        if (hasPermissions(TabWidget.this, PERMISSIONS)) {
            if (locationManager != null) {
                if (!locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    DataSet.gpsEnabled = false;
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                    DataSet.gpsEnabled = true;
                }
            }
        }
        // Reloads what onPause saved. Because the files were written just before, the in-memory
        // values normally come back unchanged. A change of date since then triggers the new-day
        // handling in readHistory.
        try {
            readFiles();
            readHistory();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before permissions are granted, nothing is written, which also keeps the files from
        // being created or emptied.
        if(!granted) return;
        try {
            saveToFiles();
            saveHistory();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints every tab red, then repaints the current one blue, so exactly one tab stands out.
     */
    public static void setTabColor(TabHost tabhost) {
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FF0000")); // unselected
        }
        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0000FF")); // selected
    }

    /**
     * Called right after a new brake value is appended, so totalBrakes is at least 1 there. It
     * stores the mean of all of today's brake values in today's history slot. For example, values
     * 0.3 and 0.5 give 0.4. The newest value is also checked against the daily maximum.
     */
    public void updateDailyBrake() {
        float sum = 0f;
        for (int i = 0; i < DataSet.totalBrakes; i++) {
            sum = sum + DataSet.brakeValuesG[i];
        }
        float average = 0f;
        if (DataSet.totalBrakes > 0) {
            average = sum / DataSet.totalBrakes;
        }
        if (DataSet.brakeValuesG[DataSet.totalBrakes - 1] > DataSet.maxDailyBraking) {
            DataSet.maxDailyBraking = DataSet.brakeValuesG[DataSet.totalBrakes - 1];
        }
        DataSet.dailyBrakes[DataSet.totalDays] = average;
    }

    /**
     * The acceleration counterpart of updateDailyBrake, called right after a value is appended to
     * accelValuesG.
     */
    public void updateDailyAccel() {
        float sum = 0f;
        for (int i = 0; i < DataSet.totalAccels; i++) {
            sum = sum + DataSet.accelValuesG[i];
        }
        float average = 0f;
        if (DataSet.totalAccels > 0) {
            average = sum / DataSet.totalAccels;
        }
        if (DataSet.accelValuesG[DataSet.totalAccels - 1] > DataSet.maxDailyAcceleration) {
            DataSet.maxDailyAcceleration = DataSet.accelValuesG[DataSet.totalAccels - 1];
        }
        DataSet.dailyAccels[DataSet.totalDays] = average;
    }

    /**
     * Compares each fix with the previous one. It tracks open braking or acceleration episodes
     * through DataSet.isBraking, DataSet.isAcceleration, DataSet.t1 and DataSet.speed1. lastSpeed
     * is in m/s as returned by getSpeed, while DataSet.speed is in km/h.
     */
    LocationListener locationListener = new LocationListener() {

        Location startLocation;
        Location lastGPSLocation;
        float lastSpeed = 0.0f;
        long lastTime = 0;

        public void onLocationChanged(Location lastGPSLocation) {

            DataSet.isFixed = true;

            DataSet.speed = lastGPSLocation.getSpeed() * 3.6f; // km/h
            DataSet.accuracy = lastGPSLocation.getAccuracy();

            long now = SystemClock.elapsedRealtime();
            long elapsedTime;

            // The first fix only primes the previous speed and time, since a g value needs two
            // fixes.
            if (lastTime == 0) {
                lastSpeed = lastGPSLocation.getSpeed();
                lastTime = now;
                return;
            }

            if (isInProgress)
            {
                DataSet.isFixed = true;
                isInProgress = false;
                return;
            }

            // An unchanged speed is skipped unless the vehicle is (nearly) standing still
            if (lastGPSLocation.getSpeed() == lastSpeed && lastSpeed >= 0.1f) {
                DataSet.isFixed = true;
                return;
            }

            // From here on the fix is processed, so a fix arriving meanwhile is dropped by the
            // check above.
            isInProgress = true;

            float currentSpeed = lastGPSLocation.getSpeed();
            elapsedTime = now - lastTime;
            float seconds = elapsedTime / 1000.0f;

            // g is the speed change per second divided by 9.8. Going from 20 m/s to 17 m/s in 1 s
            // gives 3 / 1 / 9.8, about 0.31 g.
            float g = Math.abs(currentSpeed - lastSpeed) / seconds / 9.8f;

            // Sensitivity 1 raises the threshold to 0.15 g and 3 lowers it to 0.05 g; the default
            // "2" and any other value keep 0.1 g.
            int sens = Integer.parseInt(DataSet.sp.getString("sensPref1", "2"));
            float accelThreshold = 0.1f;
            if (sens == 1) accelThreshold = 0.15f;
            if (sens == 3) accelThreshold = 0.05f;

            if (currentSpeed > lastSpeed) {
                DataSet.accelG = g;
                DataSet.brakeG = 0;

                if (g >= accelThreshold) {
                    // A strong speed gain ends any open braking episode. It is measured from its
                    // start point (t1, speed1) to now. For example, 20 m/s down to 10 m/s over 5 s
                    // gives 10 / 5 / 9.8, about 0.20 g. It is recorded only when the total speed
                    // change exceeds 3 m/s.
                    if (DataSet.isBraking) {
                        DataSet.isBraking = false;

                        float brakingSeconds = (now - DataSet.t1) / 1000.0f;

                        float brakingG = Math.abs(currentSpeed - DataSet.speed1) / brakingSeconds / 9.8f;

                        float brakingSpeedChange = Math.abs(DataSet.speed1 - currentSpeed);

                        if (brakingSpeedChange > 3) {
                            DataSet.brakeValuesG[DataSet.totalBrakes] = brakingG;
                            DataSet.totalBrakes = DataSet.totalBrakes + 1;
                            updateDailyBrake();
                        }
                    }
                    DataSet.brakeG = 0;

                    // A new episode starts from the previous fix, not the current one, and a
                    // continuing acceleration keeps its original start.
                    if (!DataSet.isAcceleration) {
                        DataSet.t1 = lastTime;
                        DataSet.speed1 = lastSpeed;
                    }
                    DataSet.isAcceleration = true;
                }
            }

            if (currentSpeed < lastSpeed) {
                DataSet.brakeG = g;
                DataSet.accelG = 0;

                if (g >= accelThreshold) {
                    // A strong speed drop ends an open acceleration episode with the same
                    // start-to-now measurement and the same 3 m/s minimum.
                    if (DataSet.isAcceleration) {
                        DataSet.isAcceleration = false;

                        float accelerationSeconds = (now - DataSet.t1) / 1000.0f;

                        float accelerationG = Math.abs(currentSpeed - DataSet.speed1) / accelerationSeconds / 9.8f;

                        float accelerationSpeedChange = Math.abs(DataSet.speed1 - currentSpeed);

                        if (accelerationSpeedChange > 3 && DataSet.totalBrakes >= 0) {
                            DataSet.accelValuesG[DataSet.totalAccels] = accelerationG;
                            DataSet.totalAccels = DataSet.totalAccels + 1;
                            updateDailyAccel();
                        }

                        if (DataSet.isBraking && currentSpeed < 1.0f) {
                            DataSet.isBraking = false;
                            float brakingSeconds = (now - DataSet.t1) / 1000.0f;

                            float brakingG = Math.abs(currentSpeed - DataSet.speed1) / brakingSeconds / 9.8f;

                            float brakingSpeedChange = Math.abs(DataSet.speed1 - currentSpeed);
                            if (brakingSpeedChange > 3) {
                                DataSet.brakeValuesG[DataSet.totalBrakes] = brakingG;
                                DataSet.totalBrakes = DataSet.totalBrakes + 1;
                                updateDailyBrake();
                            }
                        }
                    }

                    DataSet.accelG = 0;
                    // A braking episode that is already open keeps its original start point.
                    if (!DataSet.isBraking) {
                        DataSet.t1 = lastTime;
                        DataSet.speed1 = lastSpeed;
                    }
                    DataSet.isBraking = true;
                }
            }
            // A weak change closes whichever episode is open, records it if the speed changed by
            // more than 3 m/s since its start, and clears both flags. Readings under 0.05 g are
            // then shown as zero.
            if (g < accelThreshold) {
                if (currentSpeed < lastSpeed) {
                    DataSet.brakeG = g;
                    DataSet.accelG = 0;
                }

                if (currentSpeed > lastSpeed) {
                    DataSet.brakeG = 0;
                    DataSet.accelG = g;
                }

                if (DataSet.isBraking) {
                    DataSet.isBraking = false;
                    float brakingSeconds = (now - DataSet.t1) / 1000.0f;

                    float brakingG = Math.abs(currentSpeed - DataSet.speed1) / brakingSeconds / 9.8f;

                    float brakingSpeedChange = Math.abs(DataSet.speed1 - currentSpeed);

                    if (brakingSpeedChange > 3) {
                        DataSet.brakeValuesG[DataSet.totalBrakes] = brakingG;
                        DataSet.totalBrakes = DataSet.totalBrakes + 1;
                        updateDailyBrake();
                    }
                }

                if (DataSet.isAcceleration) {
                    DataSet.isAcceleration = false;
                    float accelerationSeconds = (now - DataSet.t1) / 1000.0f;

                    float accelerationG = Math.abs(currentSpeed - DataSet.speed1) / accelerationSeconds / 9.8f;

                    float accelerationSpeedChange = Math.abs(DataSet.speed1 - currentSpeed);
                    if (accelerationSpeedChange > 3 && DataSet.totalBrakes >= 0) {
                        DataSet.accelValuesG[DataSet.totalAccels] = accelerationG;
                        DataSet.totalAccels = DataSet.totalAccels + 1;
                        updateDailyAccel();
                    }
                }
                DataSet.isBraking = false;
                DataSet.isAcceleration = false;
                if (g < 0.05f) {
                    DataSet.accelG = 0;
                    DataSet.brakeG = 0;
                }
            }
            if (currentSpeed == 0) {
                DataSet.accelG = 0;
                DataSet.brakeG = 0;
            }
            // Appends the sample at speedCount. A fix with an unchanged speed counts as braking
            // with g 0.
            DataSet.speedValues[DataSet.speedCount] = DataSet.speed;
            if (DataSet.speed > DataSet.maxRTSpeed) {
                DataSet.maxRTSpeed = DataSet.speed;
            }

            if (currentSpeed <= lastSpeed) {
                DataSet.brakeValues[DataSet.speedCount] = g;
                DataSet.accelValues[DataSet.speedCount] = 0.0f;
                if (g > DataSet.maxRTBraking) {
                    DataSet.maxRTBraking = g;
                }
            } else {
                DataSet.accelValues[DataSet.speedCount] = g;
                DataSet.brakeValues[DataSet.speedCount] = 0.0f;
                if (g > DataSet.maxRTAcceleration) {
                    DataSet.maxRTAcceleration = g;
                }
            }
            DataSet.speedTimes[DataSet.speedCount] = now;

            // "timePref" is in seconds, so the default 30 gives a 30000 ms window.
            int interval = Integer.parseInt(DataSet.sp.getString("timePref", "30")) * 1000;
            int crop = interval;

            // Once the stored span exceeds the window, crop drops to a third of it, and the span
            // then also exceeds crop. In effect, trimming happens whenever the span is longer than
            // the window.
            if (DataSet.speedTimes[DataSet.speedCount] - DataSet.speedTimes[0] > interval) {
                crop = interval / 3;
            }

            // Drop the oldest third of the samples once the window is exceeded
            if (DataSet.speedTimes[DataSet.speedCount] - DataSet.speedTimes[0] > crop) {
                DataSet.filled = true;
                DataSet.filledA = true;
                DataSet.filledB = true;

                float maxSpeed = 0.0f;
                float maxAcceleration = 0.0f;
                float maxBraking = 0.0f;
                // Shifts the newer two thirds, the new sample included, to the front and
                // recomputes the real-time maxima over them. With speedCount 31, entries 10 to 31
                // move to 0 to 21 and the count becomes 22.
                for (int i = DataSet.speedCount / 3; i <= DataSet.speedCount; i++) {
                    DataSet.speedValues[i - DataSet.speedCount / 3] = DataSet.speedValues[i];
                    DataSet.brakeValues[i - DataSet.speedCount / 3] = DataSet.brakeValues[i];
                    DataSet.accelValues[i - DataSet.speedCount / 3] = DataSet.accelValues[i];
                    DataSet.speedTimes[i - DataSet.speedCount / 3] = DataSet.speedTimes[i];

                    if (DataSet.speedValues[i] > maxSpeed) {
                        maxSpeed = DataSet.speedValues[i];
                    }

                    if (DataSet.accelValues[i] > maxAcceleration) {
                        maxAcceleration = DataSet.accelValues[i];
                    }

                    if (DataSet.brakeValues[i] > maxBraking) {
                        maxBraking = DataSet.brakeValues[i];
                    }
                }

                DataSet.speedCount += 1 - DataSet.speedCount / 3;
                DataSet.maxRTBraking = maxBraking;
                DataSet.maxRTAcceleration = maxAcceleration;
                DataSet.maxRTSpeed = maxSpeed;
            } else {
                DataSet.speedCount += 1;
            }

            // Saved only for fixes that got this far, so the next g value is measured from the
            // last processed fix.
            lastSpeed = currentSpeed;
            this.lastGPSLocation = lastGPSLocation;
            lastTime = now;
            isInProgress = false;
            DataSet.isFixed = true;
            isInProgress = false;
        }

        public void onProviderDisabled(String provider) {
            DataSet.gpsEnabled = false;
        }

        public void onProviderEnabled(String provider) {
            DataSet.gpsEnabled = true;
        }

        // Out-of-service or temporarily unavailable clears isFixed; the next fix that gets past
        // the first-fix check sets it again.
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) // GPS disabled.
            {
                DataSet.isFixed = false;
            }
        }

    };
}
