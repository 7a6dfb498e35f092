/*
 * Resolves where the app's named files live and writes byte arrays to them; writeToFile locates
 * its target through getFile.
 */
package com.calvino.timecontrol.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileHelper {
	
	public static final String XML_FILENAME = "timecontrol.xml";
	public static final String CSV_FILENAME = "timecontrol.csv";
	
	private FileHelper() {/* do not instantiate */}
	
	public static File getFile(Context ctx, String fileName) {
		final File dir;
		// With external storage mounted, files go into a timecontrol folder there; otherwise they
		// go into the app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    dir = new File(Environment.getExternalStorageDirectory(), "timecontrol");
		    dir.mkdirs();
		} else {
			dir = ctx.getFilesDir();
		}
		return new File(dir, fileName);
	}
	
	public static File writeToFile(Context ctx, String fileName, byte[] data) throws IOException {
	    ByteBuffer buffer = ByteBuffer.wrap(data);
	    
		File file = getFile(ctx, fileName);
	    // An existing file is overwritten; the finally block closes channel and stream even when
	    // the write fails.
	    FileOutputStream out = new FileOutputStream(file);
	    FileChannel channel = out.getChannel();
	    try {
	    	channel.write(buffer);
	    } finally {
	    	channel.close();
	    	out.close();
	    }
	    
	    return file;
	}

}
