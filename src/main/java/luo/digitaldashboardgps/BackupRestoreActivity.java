/*
 * A screen for copying GPX track files between the app's gpx folder and a folder the user picks.
 * Backup copies from the app folder into a gpx subfolder of the picked folder. Restore copies from
 * the picked folder into the app folder, using DB.xml there when present and otherwise searching
 * for gpx files, then rescans the app folder. Both jobs run on a background thread while a modal
 * spinner shows; the thread dismisses the spinner through the UI thread. The picked backup folder
 * is saved in default preferences and reused as the next start path.
 */
package luo.digitaldashboardgps;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import luo.database.BackupUtils;
import luo.customview.ToastHelper;
import luo.util.FileUtils;
import luo.util.FolderPicker;

public class BackupRestoreActivity extends BaseActivity {
    private Resources resources;
    private LinearLayout layoutAll;
    /**
     * Holds the folder that backup writes into; it is replaced each time the user picks a backup
     * folder.
     */
    private String backupPath;
    /**
     * The app's own track folder; it is the source for backup and the target for restore.
     */
    private String gpxFolder;
    private ImageView backupButton;
	private ImageView restoreButton;
	private TextView backupPathText;
	private TextView restorePathText;
	private ProgressDialog progressDialog;
    private SharedPreferences preferences;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = this.getResources();
		
		// The spinner cannot be cancelled, so it stays up until a worker thread dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // The default is the storage root plus "backupGPX", a separator and the app folder name.
        // This is used only when no backup folder has been saved yet.
        String defaultBackupPath = FileUtils.getRootPath() + "backupGPX"+File.separator+resources.getString(R.string.app_floder);
        // The saved value is the folder the user picked, without the gpx subfolder that a backup
        // adds to it.
        backupPath = preferences.getString("pathBackupToGPXFolder",defaultBackupPath);
        if (!FileUtils.exists(backupPath)){
            FileUtils.createDirectory(backupPath);
        }
        gpxFolder = FileUtils.getRootPath() + resources.getString(R.string.app_floder)+File.separator+resources.getString(R.string.gpx_floder);
		setContentView(R.layout.activity_backup_restore);

		backupButton = findViewById(R.id.backup_to_folder);
		restoreButton = findViewById(R.id.restore_from_folder);
		backupPathText = findViewById(R.id.text_backup_to_folder);
		restorePathText = findViewById(R.id.text_restore_from_folder);
        layoutAll = findViewById(R.id.linearlayout_all);
        applyOrientation(resources.getConfiguration().orientation);



		backupButton.setOnClickListener(new View.OnClickListener() {
            // Starts as the backup path known when the listener is created and then keeps the last
            // pick, so the picker reopens where the user left it.
            private String selectedBackupPath = backupPath;
			@Override
			public void onClick(View v) {
				if (FileUtils.isSdCardMounted()){		
					FolderPicker fp = new FolderPicker(BackupRestoreActivity.this, resources.getString(R.string.backup), new FolderPicker.OnFolderSelectedListener() {
						@Override
						public void onFolderSelected(final String path) {
                            selectedBackupPath = path;
                            // Backups always land in a gpx subfolder of the picked folder.
                            backupPath = selectedBackupPath+File.separator+resources.getString(R.string.gpx_floder);
                            // Picking the folder that already holds the app folder makes the
                            // target equal the source. For example, picking root plus the app
                            // folder gives root plus app folder plus the gpx folder, which is
                            // gpxFolder, and nothing is copied.
                            if (!backupPath.equals(gpxFolder)){
                                progressDialog.setMessage(resources.getString(R.string.backup)+"......");
                                progressDialog.show();
                                if (!FileUtils.exists(backupPath)){
                                    FileUtils.createDirectory(backupPath);
                                }
                                // Creating the source folder means the copy works on a real
                                // directory even before any track has been recorded.
                                if (!FileUtils.exists(gpxFolder)){
                                    FileUtils.createDirectory(gpxFolder);
                                }
                                backupPathText.setText(backupPath);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            BackupUtils.backupGpx(gpxFolder, backupPath);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // The dialog belongs to the UI thread, so it is dismissed
                                        // there and not from the worker.
                                        BackupRestoreActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }
                                }).start();
                                // This runs as soon as the thread starts, not after the copy ends,
                                // so it is saved even if the copy fails. commit writes it at once.
                                preferences.edit().putString("pathBackupToGPXFolder",path).commit();
                            }
						}
					});
					fp.setNewFolderEnabled(true);
					fp.setStartPath(selectedBackupPath);		
				}else{
                    ToastHelper.show(BackupRestoreActivity.this,"No SD card found!",Toast.LENGTH_LONG);
				}
			}	
		});
		
		restoreButton.setOnClickListener(new View.OnClickListener() {
            // Empty on the first click, so the picker opens at its own default folder.
            private String selectedRestorePath = "";
            // Set again on each pick before the worker reads it, so a missing DB.xml does not
            // carry over to later restores.
            private boolean hasDbXml = true;
			@Override
			public void onClick(View v) {
				if (FileUtils.isSdCardMounted()){		
					FolderPicker fp = new FolderPicker(BackupRestoreActivity.this, resources.getString(R.string.restore), new FolderPicker.OnFolderSelectedListener() {
						@Override
						public void onFolderSelected(final String path) {
                            selectedRestorePath = path;
                            // The path is shown in green, and turns red below when the folder has
                            // no DB.xml.
                            restorePathText.setTextColor(resources.getColor(R.color.green));
                            restorePathText.setText(path);
                            // Unlike backup, the picked folder itself is compared with the app
                            // folder, so restoring the app folder onto itself is skipped.
                            if (!selectedRestorePath.equals(gpxFolder)){
                                hasDbXml = true;
                                if (!FileUtils.exists(selectedRestorePath+File.separator+"DB.xml")){
                                    ToastHelper.show(BackupRestoreActivity.this,"No DB.xml found!\nSearch for gpx files,it will take long time!",Toast.LENGTH_LONG);
                                    restorePathText.setTextColor(resources.getColor(R.color.red));
                                    hasDbXml = false;
                                }
                                progressDialog.setMessage(resources.getString(R.string.restore)+"......");
                                progressDialog.show();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
										if (!hasDbXml){
											BackupUtils.restoreWithoutDb(selectedRestorePath,gpxFolder);
										}else{
											try {
												BackupUtils.restoreWithDb(selectedRestorePath,gpxFolder,true);
											} catch (IOException e) {
												e.printStackTrace();
											} catch (ParserConfigurationException e) {
												e.printStackTrace();
											} catch (SAXException e) {
												e.printStackTrace();
											}
										}
                                        // The rescan runs after either restore path, even when
                                        // restoreWithDb threw, so the app folder is always indexed
                                        // again.
                                        try {
                                            BackupUtils.rescanGpx(gpxFolder);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        BackupRestoreActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }
                                }).start();
                            }

						}
					});
					// A restore source must already exist, so the picker does not offer to create
					// folders.
					fp.setNewFolderEnabled(false);
					fp.setStartPath(selectedRestorePath);			
				}else{
					ToastHelper.show(BackupRestoreActivity.this,"No SD card found!",Toast.LENGTH_LONG);
				}	
			}	
		});
	}

    private void applyOrientation(int orientation){
        // Only portrait stacks the sections vertically; landscape and any other value lay them
        // side by side.
        if ( orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutAll.setOrientation(LinearLayout.VERTICAL);
        } else {
            layoutAll.setOrientation(LinearLayout.HORIZONTAL);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the activity's resources rather than from newConfig.
        applyOrientation(resources.getConfiguration().orientation);
    }

}
