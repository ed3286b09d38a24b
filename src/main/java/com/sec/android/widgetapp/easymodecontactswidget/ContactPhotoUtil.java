/*
 * Keeps saved contact photos as PNG files named "<contactId>.<epoch seconds>" in one fixed
 * directory under the app's data folder. savePhoto writes each new file under a tmp_ name and then
 * renames it. getPhotoPath picks the matching file with the greatest name. deleteOldPhotos prunes
 * a contact's files in the same reverse name order, so both methods agree on which files are
 * newest. Permissions on the directory and saved file are set by reflection on a hidden platform
 * class, and bitmap shaping is handed to PhotoBitmapUtil.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.secutil.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 *
 * Util to handle Contact Photo
 *
 */
public class ContactPhotoUtil {

	 /**
		 * Sets permissions on a file or directory
		 */
		public static int setFilePermissions(File file, int mode) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException {
			// Delegates to the String overload with the file's absolute path.
			return setFilePermissions(file.getAbsolutePath(), mode);
		}

		/**
		 * Sets permissions on a file or directory
		 */
		public static int setFilePermissions(String path, int mode) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException {
			// mode is a Unix permission value written in octal: 0755 equals 493 and gives the
			// owner rwx and others r-x. Lookup and invocation failures propagate to the caller.
			// Use reflection to call this method. The method is hidden and static
			Class<?> fileUtils = Class.forName("android.os.FileUtils");
			Method setPermissions = fileUtils.getMethod(
				"setPermissions",
				String.class,
				int.class,
				int.class,
				int.class
			);

			// Both trailing int arguments are passed as -1, and the method's Integer result is
			// returned unboxed.
			return (Integer) setPermissions.invoke(null, path, mode, -1, -1);
		}

    /**
     * Returns the default picture, masked to the photo shape by PhotoBitmapUtil; no saved file or
     * database photo is read here.
     */
    public static Bitmap getContactPhoto(Context context, long contactId, String displayName) {

        return PhotoBitmapUtil.createDefaultPhoto(context, contactId, displayName);
    }

    public static String getPhotoPath(long contactId) {
    	String ret = null;
        String dirPath = "/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/";
        File dir = new File(dirPath);
        // The trailing dot keeps contact 1 from matching files of contact 12, since "12.500" does
        // not start with "1."; tmp_ files never match either.
        String filesPrefix = contactId + ".";
        File[] files = dir.listFiles();
        if(files != null && files.length >= 1) {
        	// File ordering compares path names, so reverse order puts the greatest name first;
        	// with timestamps of equal length that is the latest save, e.g. "12.900" before
        	// "12.500".
        	Arrays.sort(files, Collections.reverseOrder());
			for (File f : files) {
		        if (f.getName().startsWith(filesPrefix)) {
		        	Log.secD("EasymodeContactsWidgetPhotoUtil", "getPhotoPath:" + f.getAbsolutePath());
		        	ret = f.getAbsolutePath();
		        	break;
		        }
			}
        }
    	// Null when the directory is missing or empty, or holds no file for this contact.
    	return ret;
    }

	public static void changePhotoDirPermissions() {
		// Any failure, reflection errors included, is caught and only logged, so callers such as
		// savePhoto carry on.
		try {
			Log.secD("EasymodeContactsWidgetPhotoUtil", "changing permisson");
        	setFilePermissions(new File("/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/"), 0755);
		} catch (Exception e) {
        	e.printStackTrace();
        	Log.secE("EasymodeContactsWidgetPhotoUtil", "changing permisson FAIL!");
        }
	}

	/**
	 * Deletes a contact's photo files depending on whether it still has rows in the favorites
	 * table. If it has none, every file is deleted. If it is in use and keepNewPhoto is false,
	 * nothing is deleted. If it is in use and keepNewPhoto is true, the two newest are kept, e.g.
	 * 12.300 and 12.200 stay and 12.100 is removed. A contactId of zero or below does nothing.
	 */
	public static void deleteOldPhotos(Context context, long contactId, boolean keepNewPhoto) {
    	if ( contactId > 0 ) {
			final FavoriteDbControl dbControl = new FavoriteDbControl(context);
			int inUsePhotoCnt = 0;
			// Only the row count is needed, so the cursor is closed right after reading it.
			Cursor cursor  = dbControl.queryFavoriteContacts("contact_id=" + contactId);
				if ( cursor != null ) {
					inUsePhotoCnt = cursor.getCount();
					cursor.close();
				}

				if ( dbControl != null ) { dbControl.closeDatabase(); }

				// if not in use, all photos are deleted.
			if ( inUsePhotoCnt > 0 && !keepNewPhoto ) {
				return ;
			}

			String dirPath = "/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/";
			File dir = new File(dirPath);
			String filesPrefix = contactId + ".";
			File[] files = dir.listFiles();
			if(files != null && files.length >= 1) {
				// Uses the same reverse name order as getPhotoPath, so the file getPhotoPath
				// returns is one of the two kept.
				Arrays.sort(files, Collections.reverseOrder());
				int keepPhotoCount = 0;
				for (File f : files) {
					if (f.getName().startsWith(filesPrefix)) {
						// delete old photo files.
						keepPhotoCount++;
						// When inUsePhotoCnt is zero this test always fails, so every matching
						// file reaches the delete branch.
						if ( keepPhotoCount < 3 && inUsePhotoCnt != 0 ) {
							//Skip top 2 photos.
							continue;
						} else {
							if (f.delete()) {
								Log.secE("EasymodeContactsWidgetPhotoUtil", "removed :" + f.getAbsolutePath());
							} else {
								Log.secE("EasymodeContactsWidgetPhotoUtil", "failed to remove :" + f.getAbsolutePath() );
							}
						}
					}
				}
			}
    	}
	}

    /**
     * Saves a bitmap as the newest photo for a contact. The directory is created before the
     * contactId check, so a non-positive id still creates it but writes nothing. A failed mkdirs
     * aborts the save.
     */
    public static void savePhoto(Bitmap photo, long contactId) {
    	try {
			ensurePhotoDir();
        	if ( contactId <= 0 ) { return ; }
		} catch (IOException e) {
			e.printStackTrace();
			return ;
		}

    	StringBuilder filename = new StringBuilder();
		filename.append(contactId);
    	filename.append(".");
    	filename.append(timestamp());

    	File originFile = new File("/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/", filename.toString());
		// Names carry whole seconds, so a second save for the same contact within one second finds
		// a non-empty file already there and writes nothing.
		if(originFile.exists() && originFile.length() > 0) {
			//Skip
			Log.secD("EasymodeContactsWidgetPhotoUtil", filename.toString() + " is exist already.");
		} else {
			StringBuilder tempName = new StringBuilder();
			tempName.append("tmp_");
			tempName.append(filename.toString());
    		Log.secD("EasymodeContactsWidgetPhotoUtil", "new timestamp:" + tempName.toString());

    		// Writing under tmp_ keeps the unfinished file out of getPhotoPath's "<contactId>."
    		// prefix match until the rename gives it its final name.
    		File file = new File("/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/", tempName.toString());
			try {
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 0 does not change the output.
				photo.compress(Bitmap.CompressFormat.PNG, 0, out);
				out.flush();
				out.close();

				String targetPath = "/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/" + filename.toString(); 
		        // If the rename fails, the tmp_ file stays in the directory and only an error is
		        // logged.
		        if(file.renameTo(new File(targetPath))) {
		           	Log.secD("EasymodeContactsWidgetPhotoUtil", "saved Photo:" + targetPath);
		        } else {
		        	Log.secE("EasymodeContactsWidgetPhotoUtil", "save fail:" + targetPath);
		        }

				try {
					// Permissions are set after the rename, on the final path; any exception is
					// caught here and leaves the saved file as it is.
					changePhotoDirPermissions();
					setFilePermissions(targetPath, 0755);
		        } catch (Exception e) {
                    e.printStackTrace();
                }

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Encodes the bitmap as PNG bytes, first shrinking images wider than photo_width to a square
     * of that size. For example, 400x300 with a width of 200 becomes 200x200; narrower images keep
     * their size.
     */
    public static byte[] toPngBytes(Context context, Bitmap photo) {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	int w = context.getResources().getDimensionPixelSize(R.dimen.photo_width);
    	if(photo.getWidth() > w) {
			photo = Bitmap.createScaledBitmap(photo, w, w, true);
    	}

    	photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    	return out.toByteArray();
    }

    public static Bitmap maskPhoto(Context context, Bitmap image) {
    	return PhotoBitmapUtil.applyMask(context, image);
    }

    private static String timestamp() {
		// Epoch milliseconds divided by 1000 give whole seconds, the time part of each photo file
		// name.
		return String.valueOf((new Date().getTime()/1000));
    }

	private static void ensurePhotoDir() throws IOException {
    	final File dir = new File("/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/");
		// mkdirs also runs when the path exists but is not a directory; it then returns false and
		// the IOException is thrown.
		if (!dir.exists() || !dir.isDirectory()) {
			if (!dir.mkdirs()) {
					throw new IOException("failed to make path:"
							+ "/data/data/com.sec.android.widgetapp.easymodecontactswidget/photos/" +".");
			}
		}
    }
}
