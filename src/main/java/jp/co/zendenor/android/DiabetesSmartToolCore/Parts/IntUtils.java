/*
 * Parses a decimal int or returns defaultValue; null, padded, fractional or out-of-range text all
 * give the default.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

public class IntUtils {
	public static Integer parseIntOrDefault(String value, int defaultValue) {
		 
	    try {
	        return Integer.parseInt(value);
	    } catch (NumberFormatException nfe) {
	        return defaultValue;
	    }
	}
	
	
}
