package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.FilenameFilter;

public class FTTFileManager {

	private static final String LOG_TAG = "FTTFileManager";
	
	/**
	 * Set by Initialise. Every other method dereferences it, so Initialise must run first.
	 */
	private static Activity mActivity;
	/**
	 * Holds the result of the last GetFilesWithExtension call, which GetFileNameWithExtension
	 * reads back by index.
	 */
	private static String listFiles[];
	
	public static class GenericExtFilter implements FilenameFilter {
		private String ext;
		
		public GenericExtFilter(String ext) {
			this.ext = ext;
		}
		
		public boolean accept(File dir, String name) {
			// This is a case-sensitive suffix test, so an extension given without its dot, such as
			// "bin", also accepts "cabin".
			return (name.endsWith(this.ext));
		}
		
	}
	public static File getFilesDir(Application app) 
	{
		String packageName = app.getPackageName();
		// These packages keep their files in external storage when it is available
		if (packageName.startsWith("com.lannotro.smp") || packageName.startsWith("com.lannotro.dls3") || packageName.startsWith("com.lannotro.story"))
		{
			// Null when external storage is unavailable, in which case internal storage is used.
			File tmp = app.getExternalFilesDir(null);
			if (tmp != null)
			{
				return tmp;
			}
		}

		return app.getFilesDir();
	}

	public static void Initialise(Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * A null mask deletes nothing.
	 */
	public static void DeleteFilesWithMask(String mask)
	{
		if (mask == null)
		{
			return;
		}

		File filesDir = getFilesDir(mActivity.getApplication());
		if (filesDir == null) 
		{
			return;
		}
		
		String[] toDelete = filesDir.list();
		if (toDelete == null)
		{
			return;
		}

		// For example "save*.bin" gives ["save", ".bin"]. A mask with no '*' gives one part and
		// needs an exact name.
		String[] parts = mask.split("\\*", -1);
		
		for (int i=0; i < toDelete.length; i++) {
			// An empty mask matches every file
			boolean bCanDelete = true;

			if (mask.length() > 0) {
				if (parts.length == 1) {
					if (!mask.equals(toDelete[i])) {
						bCanDelete = false;
					}
  				} else {
					String filename = toDelete[i];
					
					for (int p = 0; p < parts.length; p++) {
						int partPos;
						if (p == parts.length - 1) {
							// Without a trailing '*' the last part must match at the end of the name
							partPos = filename.endsWith(parts[p]) ? filename.length() - parts[p].length() : -1;
						} else {
							partPos = filename.indexOf(parts[p]);
						}

						// Without a leading '*' the first part must match at the start of the name
						if ((partPos >= 0)&&((p!=0)||(mask.charAt(0) == '*')||(partPos==0))) {
							// Each later part is searched only after the end of the previous
							// match, so parts must appear in mask order.
							filename = filename.substring(partPos + parts[p].length());
						} else {
							bCanDelete = false;
							break;
						}
					}
				}
			}
			
			if (bCanDelete == true) {
				File toDeleteFile = new File(filesDir, toDelete[i]);
				toDeleteFile.delete();
			}				
		}
	}
	
	public static int GetFilesWithExtension(String extension) {
		File filesDir = getFilesDir(mActivity.getApplication());

		// Sanity Check : Is the directory Valid?
		if (filesDir == null) {
			return 0;
		}
		
		GenericExtFilter filter = new GenericExtFilter(extension);
		listFiles = null;

		// list out all the file names and filter by the extension
		listFiles = filesDir.list(filter);
		if (listFiles == null) {
			return 0;
		}
		
		return listFiles.length;
	}

	public static void RenameFile(String filename, String newfilename)
	{
		File filesDir = getFilesDir(mActivity.getApplication());

		// Sanity Check : Is the directory Valid?
		if (filesDir == null) {
			return;
		}

		String strFilesDir = filesDir.toString();

		// Rename file (or directory)
		File from = new File(strFilesDir + "/" + filename);
		if (from.exists())
			from.renameTo(new File(strFilesDir + "/" + newfilename));
	}
	
	/**
	 * The extension argument is not used. The index must be below the count returned by the last
	 * GetFilesWithExtension.
	 */
	public static String GetFileNameWithExtension(String extension, int index)
	{
		return listFiles[index];
	}
}
