/*
 * Each helper recurses through folders on its own, with no shared state. walk collects into the
 * caller's list, and fixFileSize relies on roundTwoDecimals for its number.
 */
package com.talnevan.net.android.storagereportpro;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

/**
 * File helpers shared by the screens: tree walk, copy, delete, size text.
 */
final class FileOps
{
	/**
	 * Adds every file and directory under dir that filter accepts, depth first.
	 */
	static void walk(File dir, FileFilter filter, List<File> found)
	{
		File[] subFiles = dir.listFiles();
		// listFiles() returns null for a plain file or an unreadable folder, which ends that
		// branch.
		if (subFiles == null)
			return;
		for (File file : subFiles) {
			// A folder is descended into whether or not the filter took it, and each entry is
			// added before its contents.
			if (filter.accept(file))
				found.add(file);
			if (file.isDirectory())
				walk(file, filter, found);
		}
	}

	/**
	 * Copies a file, or a directory with its contents, to dest.
	 */
	static void copy(File src, File dest) throws IOException
	{
		if (src.isDirectory()) {
			// Missing parent folders are created too, and each child is copied under the same
			// name.
			dest.mkdirs();
			for (File file : src.listFiles())
				copy(file, new File(dest, file.getName()));
		}
		else {
			copy(new FileInputStream(src), new FileOutputStream(dest));
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException
	{
		try {
			byte[] buf = new byte[8192];
			// read() returns -1 at end of stream, which ends the loop; both streams are closed in
			// finally even when a read or write throws.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Deletes a file, or a directory with its contents.
	 */
	static boolean delete(File file)
	{
		File[] subFiles = file.listFiles();
		// Children go first because a folder must be empty before it can be deleted. Only the top
		// call's result is returned, so a failed child shows up as this delete failing.
		if (subFiles != null)
			for (File sub : subFiles)
				delete(sub);
		return file.delete();
	}

	/**
	 * Thresholds are powers of 1024, e.g. 1536 gives "1.5KB" and 5242880 gives "5.0MB"; values
	 * below 1024 get "B".
	 */
	static String fixFileSize(double sizeinBytes) {
		String sizestr="";
		double tmpSize;
		
		// 1024*1024*1024 = 1073741824 still fits in an int. For example, 3221225472 gives "3.0GB"
		// and 1023 gives "1023.0B".
		if (sizeinBytes >= 1024*1024*1024) {
			tmpSize = sizeinBytes/(1024*1024*1024);
			sizestr = String.valueOf(roundTwoDecimals(tmpSize))+"GB";
		}
		else if (sizeinBytes >= 1024*1024) {
			tmpSize = sizeinBytes/(1024*1024);
			sizestr = String.valueOf(roundTwoDecimals(tmpSize))+"MB";
		}
		else if (sizeinBytes >= 1024) {
			tmpSize = sizeinBytes/(1024);
			sizestr = String.valueOf(roundTwoDecimals(tmpSize))+"KB";
		}
		else {
			sizestr = String.valueOf(roundTwoDecimals(sizeinBytes))+"B";
		}		
		return sizestr;
	}
	
	static double roundTwoDecimals(double d) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// Forcing '.' keeps the formatted text parseable by Double.valueOf in locales with a
		// comma separator.
		symbols.setDecimalSeparator('.');
    	// "#.##" keeps at most two decimals, e.g. 2.3456 becomes 2.35; on a parse failure the
    	// unrounded value is returned.
    	DecimalFormat twoDForm = new DecimalFormat("#.##", symbols);
    	try {
    		d = Double.valueOf(twoDForm.format(d));
    	}
    	catch (Exception ex) {
    	}
    	return d;
	}
}
