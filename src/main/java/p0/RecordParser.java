/*
 * Decodes one meter record from fixed byte offsets into a MeterRecordData, places it on a new
 * RecordParser, and returns that result rendered by IntArrayText.toText. Bytes 4-5 give the index,
 * and bytes 6-8 give year, month and day as offsets from 2000, 1 and 1. Hour, minute, value and
 * type follow from byte 10 on, and bytes 17-21 add a kind and two extra values.
 */
package p0;

import java.util.Arrays;

import record.ResultRecord;
import q0.MeterRecordData;
import util.ByteCodec;
import util.IntArrayText;

public class RecordParser extends ResultRecord
{
	private MeterRecordData record;

	public static String parseMeterRecord( byte[] recordBytes )
	{
		RecordParser result = new RecordParser( );
		MeterRecordData localData = new MeterRecordData( );
		int index = ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 4, 6 ) );
		// Fewer than 9 bytes makes these direct reads throw. A copyOfRange that starts inside the
		// array but ends past it is padded with zeros; one starting past the end throws.
		int year = ByteCodec.byteToInt( recordBytes[ 6 ] ) + 2000;
		int month = ByteCodec.byteToInt( recordBytes[ 7 ] ) + 1;
		int day = ByteCodec.byteToInt( recordBytes[ 8 ] ) + 1;
		// Subtracting again recovers the raw byte values, so the check below compares the bytes
		// themselves with 255.
		int yearOffset = year - 2000;
		int monthOffset = month - 1;
		int dayOffset = day - 1;
		// all three date bytes set to 0xFF
		if( yearOffset == 255 && monthOffset == 255 && dayOffset == 255 )
		{
			result.setValid( true );
		}
		localData.setIndex( index );
		localData.setYear( year );
		localData.setMonth( month );
		localData.setDay( day );
		localData.setHour( ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 10, 12 ) ) );
		localData.setMinute( ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 12, 14 ) ) );
		localData.setValue( ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 14, 16 ) ) );
		localData.setType( ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 16, 17 ) ) );

		int i = recordBytes.length;
		if( i >= 22 )
		{
			// Kind and the two extra values are set only for records of at least 22 bytes whose
			// byte 17 holds 2 or 5; any other kind leaves them unset here.
			int kind = ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 17, 18 ) );
			if( kind == 2 || kind == 5 )
			{
				localData.setKind( kind );
				int extra1 = ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 18, 20 ) );
				localData.setExtra1( extra1 );
				int extra2 = ByteCodec.bytesToInt( Arrays.copyOfRange( recordBytes, 20, 22 ) );
				localData.setExtra2( extra2 );
			}
		}
		result.setValue( index );
		result.setIndex( 1 );
		result.setRecord( localData );
		return IntArrayText.toText( result );
	}

	public void setRecord( MeterRecordData record )
	{
		this.record = record;
	}
}
