/*
 * Helpers that compare doubles to four decimal places and parse text into Double with a fallback.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

public class NumberUtils {
	
	public static boolean equalsRounded(Double a, Double b){
		try{
			// Scaling by 10^4 and then rounding compares at four decimals: 1.00004 and 1.0 both
			// give 10000. A null argument fails unboxing, and the method returns false.
			long num1 = Math.round(a*Math.pow(10, 4));
			long num2 = Math.round(b*Math.pow(10, 4));
			return (num1 == num2);
		}catch(Exception e){
			return false;
		}
	}
	
	public static Double parseDoubleOrZero(String value) {
 
	    try {
	        return Double.parseDouble(value);
	    } catch (NumberFormatException nfe) {
	        return 0.0;
	    }
	}
	
	public static Double parseDoubleOrDefault(String value, Double defaultValue) {
		 
	    try {
	        return Double.parseDouble(value);
	    } catch (NumberFormatException nfe) {
	        return defaultValue;
	    }
	}
	
	
}
