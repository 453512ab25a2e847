/*
 * A folder chooser built as an AlertDialog around a ListView. setStartPath creates the adapter,
 * the list, the buttons and the dialog, shows the dialog, and then fills it through enter. enter
 * owns currentDir and the entries list that backs the adapter, and every move, whether an item
 * click or a new folder, goes through it. setNewFolderEnabled only has an effect when it is called
 * before setStartPath, which reads the flag.
 */
package luo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import luo.digitaldashboardgps.R;

/**
 * Folder chooser dialog. setStartPath opens it at the given folder (external storage when the path
 * is empty or missing); ".." leaves a folder, a click enters one, OK hands the shown folder on.
 */
public class FolderPicker
{
	public interface OnFolderSelectedListener
	{
		void onFolderSelected(String path);
	}

	private static final String UP = "..";
	private final Context context;
	private final String title;
	private final OnFolderSelectedListener listener;
	private final List<String> entries = new ArrayList<String>();
	private boolean newFolderEnabled = false;
	private File currentDir;
	private ArrayAdapter<String> adapter;
	private AlertDialog dialog;

	public FolderPicker(Context context, String title, OnFolderSelectedListener listener)
	{
		this.context = context;
		this.title = title;
		this.listener = listener;
	}

	public void setNewFolderEnabled(boolean enabled)
	{
		newFolderEnabled = enabled;
	}

	public void setStartPath(String path)
	{
		File dir = (path == null || path.length() == 0) ? null : new File(path);
		if (dir == null || !dir.isDirectory())
		{
			dir = Environment.getExternalStorageDirectory();
		}
		// The adapter wraps entries itself, so enter can change the list in place and then only
		// call notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, entries);
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String name = entries.get(position);
				// Entries hold plain names, so a folder is resolved against the folder shown. ".."
				// is listed only when a parent exists, so getParentFile is not null here.
				enter(name.equals(UP) ? currentDir.getParentFile() : new File(currentDir, name));
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(list);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which)
			{
				// OK hands on the folder being shown, not a clicked row; clicking a row only
				// navigates.
				listener.onFolderSelected(currentDir.getAbsolutePath());
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		if (newFolderEnabled)
		{
			builder.setNeutralButton(R.string.new_folder, null);
		}
		dialog = builder.create();
		dialog.show();
		// The listener is set after show because getButton returns null before the dialog is
		// shown. A listener set on the button directly also keeps the dialog open, whereas buttons
		// set through the builder dismiss it.
		if (newFolderEnabled)
		{
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					askNewFolder();
				}
			});
		}
		enter(dir);
	}

	private void enter(File dir)
	{
		currentDir = dir;
		entries.clear();
		File parent = dir.getParentFile();
		// The root has no parent, and an unreadable parent cannot be listed, so neither gets an up
		// entry.
		if (parent != null && parent.canRead())
		{
			entries.add(UP);
		}
		List<String> names = new ArrayList<String>();
		// listFiles returns null for a folder that cannot be read. The list then shows only ".."
		// or nothing.
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory() && !f.isHidden())
				{
					names.add(f.getName());
				}
			}
		}
		// The sort ignores case, so "apps" comes before "Backup".
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		entries.addAll(names);
		adapter.notifyDataSetChanged();
		dialog.setTitle(title + ": " + dir.getAbsolutePath());
	}

	private void askNewFolder()
	{
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle(R.string.new_folder)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which)
					{
						String name = input.getText().toString().trim();
						File dir = new File(currentDir, name);
						// A blank name does nothing. An existing folder of that name is simply
						// entered. If mkdir fails, the picker stays where it was.
						if (name.length() > 0 && (dir.isDirectory() || dir.mkdir()))
						{
							enter(dir);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
