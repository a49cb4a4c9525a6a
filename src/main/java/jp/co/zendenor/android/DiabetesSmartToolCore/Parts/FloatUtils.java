/*
 * Returns defaultValue only for text that Float.parseFloat rejects; a null value throws
 * NullPointerException instead.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

public class FloatUtils {
	public static float parseFloatOrDefault(String value, float defaultValue) {
		 
	    try {
	        return Float.parseFloat(value);
	    } catch (NumberFormatException nfe) {
	        return defaultValue;
	    }
	}
	
	
}
