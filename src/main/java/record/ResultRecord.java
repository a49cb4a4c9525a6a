/*
 * Parses one response buffer into a ResultRecord and returns it as text through IntArrayText. The
 * value comes from bytes 4–5 through ByteCodec, and bytes 6–8 are read as year, month and day with
 * offsets. The record is marked valid only when all three date bytes decode to 0xff.
 */
package record;

import java.util.Arrays;

import util.ByteCodec;
import util.IntArrayText;

// validフラグを持っておく。 
public class ResultRecord {
	private  boolean isValid;
    private  int value;
    int index=0;

    public ResultRecord () {
    }


    public static String parseRecord(byte[] response) {

    	ResultRecord record = new ResultRecord();
    	
        // copyOfRange(4, 6) takes the bytes at indexes 4 and 5; the response must have at least 9
        // bytes, or reading index 8 throws.
        int temp_value = ByteCodec.bytesToInt(Arrays.copyOfRange(response, 4, 6));
        int years = ByteCodec.byteToInt(response[6])+2000;
        int months = ByteCodec.byteToInt(response[7])+1;
        int days = ByteCodec.byteToInt(response[8])+1;
    	record.setValue(temp_value);
        
    	// Subtracting the offsets back out means the test compares the decoded date bytes
    	// themselves with 0xff.
    	if((years-2000 == 0xff) && ((months-1)==0xff) && ((days-1)==0xff)) {
    		record.setValid(true);
    	}

        return IntArrayText.toText(record);
		
    }
	
	public void setValue(int value) {
		this.value = value;
	}
	public void setValid(boolean valid) {
		this.isValid = valid;
	}
	public void setIndex(int index) {
		this.index = index;
	}


}
