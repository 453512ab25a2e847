/*
 * Shows the splash screen with the version text and then opens MainActivity after one second. On
 * the first launch it runs FirstRunSetup and clears the "isFirstStart" flag. While the separate
 * "isFirstStartForBackup" flag is still unset, a worker thread checks the track table: if it is
 * empty it restores from a DB.xml backup, and if it is still empty it imports a bundled demo gpx.
 * Only after that work does the thread schedule MainActivity. The back key is swallowed so the
 * splash cannot be left early.
 */
package luo.digitaldashboardgps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import luo.database.BackupUtils;
import luo.database.DatabaseManager;
import luo.setup.FirstRunSetup;
import luo.util.FileUtils;

public class Splash extends BaseActivity
{
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private final int splashDelay = 1000; // 1 second to wait
    private TextView facebookView = null;
    private TextView versionView = null;
    /**
     * Created by a field initializer on the main thread, so it posts to the main looper even when
     * openMainAfterDelay is called from the worker thread.
     */
    private Handler handler = new Handler();
    private Resources resources;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        resources = this.getResources();
        
        versionView = findViewById(R.id.textview_version);
        facebookView = findViewById(R.id.textview_facebook);
        versionView.setTextColor(Color.WHITE);
        facebookView.setTextColor(Color.WHITE);
        versionView.setText(resources.getString(R.string.version) + ManualScanHelper.getVersionName(this));
        facebookView.setText("https://page.example/app");
        
        //for first run of app
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as a first start. commit() writes the flag synchronously, after
        // setup returns.
        if (prefs.getBoolean("isFirstStart", true))
        {
            FirstRunSetup firstRun = new FirstRunSetup(this);
            firstRun.setup(); // first run setup
            
            SharedPreferences.Editor editor = prefs.edit(); // set first start to false
            editor.putBoolean("isFirstStart", false);
            editor.commit();
        }
        //restore the backup or add the demo track
        //on the first start when the track table is empty
        if (prefs.getBoolean("isFirstStartForBackup", true))
        { // check for backups
            // set first start to false
            SharedPreferences.Editor editor = prefs.edit();
            // The flag is cleared before the thread starts, so the restore check runs at most
            // once, whatever the thread's outcome.
            editor.putBoolean("isFirstStartForBackup", false);
            editor.commit();
            // Start thread to create default gpx/backup file
            Thread newThread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // openDatabase and closeDatabase are called with the same "Splash" tag and
                    // pairing them is kept below.
                    DatabaseManager ds = DatabaseManager.getInstance();
                    SQLiteDatabase sqDB = ds.openDatabase("Splash");
                    Cursor c = sqDB.query("track", null, null, null, null, null, null);

                    // Restoring is tried only when the track table has no rows, so existing tracks
                    // are never overwritten by this path.
                    if (c.getCount() == 0)
                    {
                        String rootPath = FileUtils.getRootPath();
						// Folder = root path + app folder + separator + gpx folder. The backup is
						// the file DB.xml inside it.
						String dirPath = rootPath
								+ resources.getString(R.string.app_floder)
								+ File.separator
								+ resources
										.getString(R.string.gpx_floder);
						String fileName = "DB.xml";
						String filePath = dirPath
                                + File.separator
                                + fileName;
                        boolean fileExist = FileUtils.exists(filePath);
                        if (fileExist)
                        { // check for backup xml file
                            // Parse and IO failures are printed and not rethrown, so the demo
                            // check below still runs.
                            try
                            {
                                // backup file exists
                                BackupUtils.restoreWithDb(dirPath, dirPath, false);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch (ParserConfigurationException e)
                            {
                                e.printStackTrace();
                            }
                            catch (SAXException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    c.close();
                    // The table is queried again because the restore may have added rows. The demo
                    // track is added only if it is still empty.
                    c = sqDB.query("track", null, null, null, null, null, null);
                    if (c.getCount() == 0)
                    {
                        String rootPath = FileUtils.getRootPath();
						String dirPath = rootPath
								+ resources.getString(R.string.app_floder)
								+ File.separator
								+ resources
										.getString(R.string.gpx_floder);
                        // The bundled gpx is copied into a "demo" subfolder of the gpx folder, and
                        // then both folders are passed to restoreWithoutDb.
                        String demoDirPath = dirPath + File.separator + "demo";
                        String fileName = "2016-07-03_14-15-30.gpx";
                        FileUtils.copyAssetFile(Splash.this, demoDirPath, "demo", fileName, true);
                        BackupUtils.restoreWithoutDb(demoDirPath, dirPath);
                    }
                    c.close();
                    ds.closeDatabase("Splash");
                    // Called only after the database is closed, so MainActivity opens after the
                    // restore work is finished.
                    openMainAfterDelay();
                }
            });
            newThread.start();
        }
        else
        {
            // When the backup check is already done, no thread is started and the delay begins at
            // once.
            openMainAfterDelay();
        }

    }
    /**
     * Posts the start of MainActivity after splashDelay. finish() removes the splash from the back
     * stack, so going back from MainActivity does not return here.
     */
    private void openMainAfterDelay()
    {
        handler.postDelayed(new Runnable() 
        {

            /*
             * Move on to MainActivity after the timeout
             */

            @Override
            public void run()
            {

                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(Splash.this, MainActivity.class);

                startActivity(i);
                // close this activity
                finish();
            }
        }, splashDelay);
    }

    // ignore the back key on the splash screen

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
