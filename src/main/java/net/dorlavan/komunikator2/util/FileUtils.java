/*
 * Static helpers for copying files and image data and for turning a media URI into a file path.
 * copy works on two Files through channels. cloneFile streams from any InputStream, and
 * writeImageData builds on it to move content from a URI to a new path by copying first and then
 * deleting the old file.
 */
package net.dorlavan.komunikator2.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import net.dorlavan.komunikator2.components.Activity;

public class FileUtils {
	/**
	 * Blocks instantiation, including through reflection, since every member is static.
	 */
	private FileUtils() throws IllegalAccessException {
		throw new IllegalAccessException("Util class singleton");
	}

	public static void copy(File src, File dst) throws IOException {
		// The target is created if missing; FileOutputStream then truncates an existing one, so
		// its old content is replaced.
		if(!dst.exists()) {
			dst.createNewFile();
		}
	    FileInputStream inStream = new FileInputStream(src);
	    FileOutputStream outStream = null;
	    try {
	        outStream = new FileOutputStream(dst);
	        FileChannel inChannel = inStream.getChannel();
	        FileChannel outChannel = outStream.getChannel();
	        // Copies the whole source in one transfer, writing from position 0 of the target.
	        outChannel.transferFrom(inChannel, 0, inChannel.size());
	        inChannel.close();
	        outChannel.close();
	    } finally {
	        // Both streams are closed here even when opening the output or the transfer throws.
	        inStream.close();
	        if (outStream != null) outStream.close();
	    }
	}
	
	@SuppressWarnings("deprecation")
	public static String getRealPathFromURI(Uri uri, Activity activity) {
	    String[] projection = {android.provider.MediaStore.Images.Media.DATA};
	    // Asks the media provider for the DATA column, which holds the file path, and reads it
	    // from the first row only.
	    Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
	    int column_index = cursor
	    .getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	/**
	 * Copies the content behind uri to the path real. The file orig is deleted only when the copy
	 * succeeded.
	 */
	public static void writeImageData(ContentResolver cr, Uri uri, String orig, String real){
	    try {
	        // cloneFile closes the stream opened here in every case, so nothing is closed
	        // afterwards.
	        if (!cloneFile(cr.openInputStream(uri), real)) return;
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return;
	    }
	    new File(orig).delete();
	}

	/**
	 * Copies in 1 KB chunks and closes both streams, including the caller's input. Errors are
	 * logged, and false is returned.
	 */
	public static boolean cloneFile(InputStream is, String to) {
	    FileOutputStream fos = null;
	    try{
	        fos = new FileOutputStream(to);
	        byte[] data = new byte[1024];
	        int length;
	        // read returns -1 at the end of the stream; the loop also stops on a read of 0.
	        while((length = is.read(data)) > 0){
	            fos.write(data, 0, length);
	        }       
	        fos.flush();
	        return true;
	    }catch(Exception e){
	        Log.e("Prog", "Exception while copying file " + is + " to " +to, e);
	    } finally {
	        try {
	            if(is!=null)is.close();
	            if(fos!=null)fos.close();
	        } catch (IOException e) {
	            Log.e("Prog", "Exception occured while closing filestream ", e);
	        }
	    }
	    return false;
	}
}
