package com.dalnovio.lineapp11.util;

import java.io.IOException;
import java.io.InputStream;

public class StringUtils {
	
	/**
	 * Builds the string with repeated concatenation, so cost grows quadratically with element
	 * count; an empty array gives "".
	 */
	public static String convertArrayToString(String[] array, String separator) 
	{
	    String str = "";
	    for (int i = 0; i < array.length; i++) 
	    {
	        str = str + array[i];
	        // Do not append the separator after the last element
	        if(i<array.length-1)
	        {
	            str = str + separator;
	        }
	    }
	    return str;
	}
	
	public static String[] convertStringToArray(String str, String separator) 
	{
		// A limit of -1 keeps trailing empty strings, so "a,," splits into three elements.
		return convertStringToArray(str, separator, -1);
	}
	
	public static String[] convertStringToArray(String str, String separator, int maxIndex) 
	{
	    // separator is a regular expression, not a literal; both defined separators contain no
	    // regex metacharacters.
	    String[] arr = str.split(separator, maxIndex);
	    return arr;
	}

	public static final String commaSeparator="," ;
	/**
	 * Multi-character separator so stored fields may contain plain commas.
	 */
	public static final String dbSeparator="__,__" ;
	
	/**
	 * Reads the whole stream and always closes it; returns null for a null stream or a read error.
	 * Bytes are decoded with the platform default charset.
	 */
	public static String convertStreamToString(InputStream is) {
		if (is != null) {
			// Create an array large enough to hold some content from
			// stream
			byte[] tContents = new byte[0];
			// Read in 5 KB chunks; each chunk reallocates the whole result, so large streams copy
			// repeatedly.
			byte[] buffer = new byte[1024 * 5];
			int read;
			try {
				// While the end of the stream is not reached
				while ((read = is.read(buffer)) > 0) {
					// Expand the array to hold the content read so far
					byte[] newArray = new byte[tContents.length + read];
					// Copy bytes to this array
					System.arraycopy(tContents, 0, newArray, 0,
							tContents.length);
					System.arraycopy(buffer, 0, newArray, tContents.length,
							read);
					tContents = newArray;
				}

				// Return the content of stream as string
				return new String(tContents);
			} catch (IOException e) {

				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else {
			return null;
		}
	}
	

}
