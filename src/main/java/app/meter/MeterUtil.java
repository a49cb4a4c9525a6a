/*
 * Static helpers for framing and showing meter data: a one-byte checksum, a 16-bit CRC and its
 * big-endian byte form, and left zero-padding. They also name control codes, give current-time
 * strings, and render raw frames as text with control bytes shown by name. The two log methods
 * have empty bodies, so calls to them do nothing.
 */
package app.meter;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeterUtil
{
	public static Bitmap bitmap = null;

	// two's complement of the byte sum (mod 256), skipping the first byte
	public static int checksum( byte[] data )
	{
		int sum = 0;
		for( int i = 1; i < data.length; ++i )
		{
			// Bytes are signed, but adding then masking still gives the sum mod 256. For data
			// {any, 0x10, 0xF5}, 16 + (-11) = 5, so the result is 251, and the summed bytes plus
			// 251 come to 0 mod 256.
			sum = ( sum + data[ i ] ) & 0xFF;
		}

		// A sum of 0 stays 0 instead of becoming 256, keeping the result within 0 to 255.
		if( sum != 0 )
		{
			sum = 256 - sum;
		}
		return sum;
	}

	public static byte[] intToBytes( int val )
	{
		byte[] buffer = new byte[ 4 ];
		// Big-endian: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
		buffer[ 3 ] = ( byte )( val & 0xFF );
		buffer[ 2 ] = ( byte )( val >>> 8 & 0xFF );
		buffer[ 1 ] = ( byte )( val >>> 16 & 0xFF );
		buffer[ 0 ] = ( byte )( val >>> 24 & 0xFF );
		return buffer;
	}

	public static int crc16( byte[] buff )
	{
		int crc = 0;

		for( int i = 0; i < buff.length; i++ )
		{
			// Swaps the two bytes of the 16-bit value; the mask on the next line drops what the
			// left shift pushed above bit 15. An empty array returns the starting value 0.
			crc = crc << 8 | crc >>> 8;
			crc &= 65535;
			// The & 0xff keeps a negative byte from setting the high bits.
			crc ^= buff[ i ] & 0xff;

			crc ^= ( crc & 0xff ) >> 4;
			crc ^= ( crc <<  12 & 0xffff );
			crc ^= ( crc & 0xff ) << 5 & 0xffff;
		}

		crc &= 65535;
		return crc;
	}

	public static byte[] crc16Bytes( byte[] buff )
	{
		// The CRC never exceeds 0xFFFF, so the first two of the four bytes are always 0.
		return intToBytes( crc16( buff ) );
	}

	public static void log( String msg )
	{
	}

	public static void logDump( String msg )
	{
	}

	public static String padLeftZeros( String instr, int length )
	{
		int strLen = 0;
		if( instr != null )
		{
			strLen = instr.length( );
		}
		StringBuffer sb = new StringBuffer( );
		for( int i = 0; i < ( length - strLen ); i++ )
		{
			sb.append( "0" );
		}
		if( instr != null )
		{
			sb.append( instr );
		}
		// The buffer is empty only when no padding was added and instr is null or empty. So null
		// with length 0 or less comes back as null, while null with length 3 gives "000".
		if( sb.length( ) > 0 )
		{
			return sb.toString( );
		}
		else
		{
			return instr;
		}
	}

	public static String controlCharName( int charcode )
	{
		switch( charcode )
		{
			case 1:
				return "[SOH]";
			case 2:
				return "[STX]";
			case 3:
				return "[ETX]";
			case 4:
				return "[EOT]";
			case 5:
				return "[ENQ]";
			case 6:
				return "[ACK]";
			case 10:
				return "[LF]";
			case 13:
				return "[CR]";
			case 21:
				return "[NAK]";
			case 22:
				return "[SYN]";
			case 23:
				return "[ETB]";
			case 24:
				return "[CAN]";
			case 26:
				return "[EOF]";
			case 145:
				return "[0x91]";
			case 146:
				return "[0x92]";
			case 301:
				return "W|";
			case 302:
				return "R|";
			case 405:
				return "e|";
			case 413:
				return "m|";
			case 506:
				return "F|";
			case 509:
				return "I|";
			case 511:
				return "K|";
			case 512:
				return "L|";
			case 513:
				return "M|";
			case 514:
				return "P|";
			case 515:
				return "S|";
		}
		// Codes with no case, such as 7, come back as their decimal value in brackets: "[7]".
		return "[" + String.valueOf( charcode ) + "]";
	}

	public static String currentDateTime( )
	{
		Date d = new Date( );
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
		return sdf.format( d );
	}

	public static String currentShortDateTime( )
	{
		Date d = new Date( );
		SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd HH:mm" );
		return sdf.format( d );
	}

	public static String toDisplayString( byte[] data )
	{
		String result = "";
		try
		{
			int validlen = 0;
			for( int i = 0; i < data.length; i++ )
			{
				// バイトをint化
				int datarep = data[ i ] & 0xff;

				// 0 は無視
				if( datarep == 0 )
				{
					continue;
				}

				// Bytes 1 to 31 end the current run of printable bytes; for data {0x02, 'A', 'B',
				// 0x03} the result is "[STX]AB[ETX]".
				if( datarep <= 31 )
				{
					// 有効な文字を切り出して結果に文字列を加える
					if( validlen > 0 )
					{
						// 逆順に取り出す
						byte[] validdata = new byte[ validlen ];
						for( int j = 0; j < validlen; ++j )
						{
							// With j = 0, the byte just before the control byte goes into the last
							// slot, so the copied run keeps its original order.
							validdata[ ( validlen - 1 ) - j ] = data[ ( i - 1 ) - j ];
						}
						String validstr = new String( validdata, "UTF-8" );
						result += validstr;
					}
					// 制御文字コードは括弧でくくる
					result += controlCharName( data[ i ] );
					// バッファをリセット
					validlen = 0;
				}
				else
				{
					validlen++;
				}
			}
			if( validlen > 0 )
			{
				// 逆順に取り出す
				byte[] validdata = new byte[ validlen ];
				for( int k = 0; k < validlen; ++k )
				{
					validdata[ ( validlen - 1 ) - k ] = data[ ( data.length - 1 ) - k ];
				}
				String validstr = new String( validdata, "UTF-8" );
				result += validstr;
			}
		}
		catch( Exception ex )
		{
			// Any failure, such as a null array, turns the whole result into the text "null".
			result = "null";
		}

		return result;
	}
}
