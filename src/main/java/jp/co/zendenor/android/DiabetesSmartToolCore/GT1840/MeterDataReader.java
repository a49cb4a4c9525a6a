/*
 * Drives a blood glucose meter over an NFC transport: it reads stored glucose records, sends
 * identifier and memory commands, sets the meter clock and uploads a 176x220 bitmap as a custom
 * image. Commands are short ASCII strings written through the transport, and each reply carries a
 * payload length at byte 1 with the payload from byte 2. readBgData works out how many new records
 * to fetch, then pulls 6-record blocks that parseRecords decodes into LogEntry objects. The image
 * upload turns the bitmap into RGB565 bytes and cuts them into 133-byte frames (start byte,
 * sequence, its complement, 128 data bytes, CRC), which are sent one by one and resent on a NAK
 * reply. setActivity must be called before any method that reports progress.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.db.SmbgRecord;
import app.db.TimeZoneRecord;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.core.DateTimeRecord;
import app.core.LogEntry;
import app.core.FelicaNfcReader;
import app.core.SessionState;
import app.clock.SerialUtil;

public class MeterDataReader
{

	/**
	 * Set by readBgData from the DateTimeRecord it receives and used by parseRecords as the first
	 * 7-character part of each uniqueKey, so records must only be parsed after readBgData has set
	 * it.
	 */
	private String serialNo;//メーター's serial no

	private String logTag = "BGMeter >> BgDataService";

	/**
	 * Reset by each progress-reporting operation; parseRecords adds one per decoded record and
	 * pushes the new count to the progress bar.
	 */
	private int recordCount;  //ログ取得件数
	private TimeZoneRecord timeZoneHelper = null;
	/**
	 * Five zone bounds loaded once through loadZoneBounds on first lookup and reused for every
	 * later getTimeZone call on this instance.
	 */
	private int[] timeZoneBuffer = null;
	private boolean active = true;
	
	private final int sampleCount = 24;
	private final int commandLength = 16;
	private final int resultLength = 16;
	/**
	 * Each record slot is 32 bytes and a read block holds 6 slots after a 2-byte prefix, so block
	 * replies are requested as 16 + 6*32 = 208 bytes.
	 */
	private final int recordSize = 32;
	private final int chunkLength = 50;
	private final int tagLength = 16;
	private final int maxWriteSize = 25;
	/**
	 * A reading at or above this value whose out-of-range bit is set gets outOfRangeFlag 2 instead
	 * of 1.
	 */
	private final int highThreshold = 600;
	private final int lowThreshold = 20;
	private final int unusedLimit = 1500;
	private final int unitFlag = 1;
	/**
	 * Upper bound on records fetched by one readBgData call, applied after the stored-record cap.
	 */
	private final int maxReadCount = 800;


	private FelicaNfcReader transport;

	MeterDataReader(FelicaNfcReader transport)
	{
		this.transport = transport;
	}


	/**
	 * Takes a time written as hour*100+minute, e.g. 13:05 as 1305, and asks TimeZoneRecord for its
	 * zone; any exception is logged and yields zone 0.
	 */
	private int getTimeZone(int time, int mealtime)
	{

		try
		{
			if(timeZoneHelper == null)
				timeZoneHelper = new TimeZoneRecord();
			if(timeZoneBuffer == null)
			{
				timeZoneBuffer = new int[5];
				timeZoneHelper.loadZoneBounds(timeZoneBuffer);
			}
			return timeZoneHelper.getZoneByTime(time, mealtime, timeZoneBuffer);

		} catch(Exception e)
		{
			jp.co.zendenor.android.DiabetesSmartToolCore.AppState.logError("GetTimeZone err. msg=" + e.getMessage());
			return 0;
		}
	}


	/**
	 * Writes value as lowercase ASCII hex, left-padded with '0' to length, keeping only the lowest
	 * digits if longer; e.g. 300 with length 4 gives "12c" padded to "012c".
	 */
	private byte[] toHexBytes(int value, int length)
			throws UnsupportedEncodingException
	{
		String str = Integer.toString(value, 16);

		byte[] rawdata = str.getBytes("US-ASCII");
		byte[] indata = new byte[length];

		for(int loop1 = 0; loop1 < length; loop1 += 1)
		{
			if(rawdata.length < length - loop1)
			{
				indata[loop1] = 0x30;
			}
			else
			{
				indata[loop1] = rawdata[rawdata.length - length + loop1];
			}
		}

		return indata;
	}



	/**
	 * Target for progress updates; sendMemoryCommand, readBgData, syncClock, sendCustomImage and
	 * parseRecords use it without a null check.
	 */
	private NfcAttachActivity activity;
    /**
     * -1 so that the first nextSequence call returns 0.
     */
    private int sequence = -1;

    /**
     * Counts up by one and wraps 255 back to 0, so the value always fits one unsigned byte.
     */
    private int nextSequence() {
        if(sequence == 255) {
            sequence = 0;
        }else {
            sequence+=1;
        }

        return sequence;
    }
    
    
    /**
     * Wraps the 128-byte file header in a frame: 0x01, the next sequence number, its complement,
     * the header at bytes 3 to 130 and a CRC at 131 and 132. Returns null if the header or any
     * step fails.
     */
    public byte[] buildHeaderFrame() {

    	try {
    		
        	byte[] output = new byte[133];
        	
        	output[0] = 0x01;
        	output[1] = (byte)nextSequence();
        	// Sequence and complement always sum to 0xFF, which lets the receiver check the
        	// sequence byte.
        	output[2] = (byte)(~output[1]);
        	
        	byte[] header = buildCustomImageHeader();
        	
        	if(header == null) return null;
        	
        	for(int loop1=0; loop1 < header.length; loop1 += 1) {
        		output[loop1 + 3] = header[loop1];
        	}
        	
        	// The CRC covers only the 128 payload bytes, not the three-byte prefix; bytes 2 and 3
        	// of the returned array are the two written.
        	byte[] crc16 = SerialUtil.crc16Bytes(header);
        	
        	output[131] = crc16[2];
        	output[132] = crc16[3];
        	
        	return output;

    	}catch(Exception exception) {
    		return null;
    	}
    	
    	
    }
    
    /**
     * Splits the converted image into 128-byte pages, one 133-byte frame per page, each taking the
     * next sequence number. A 176x220 bitmap gives 77440 bytes, exactly 605 pages, so no page
     * needs padding.
     */
    public byte[][] buildImageFrames(Bitmap sig) {

    	try {

            byte invalidWord = 0x1A; 
            byte[] bImg = getCustomImageBytes(sig);
            if(bImg  == null) {
                SessionState.log("getBinaryImgData_bImg == null");
                return null;
            }
                            
            int sizeOfImage = bImg.length;
            // Ceiling division: 300 bytes gives 300/128 + 1 = 3 pages with 44 bytes on the last,
            // while 256 bytes gives 3 and the exact-multiple check drops it to 2.
            int pageCount = sizeOfImage/128 + 1;
            
            if((sizeOfImage % 128) == 0) pageCount -= 1;

            byte[][] newbinary = new byte[pageCount][133];
                            
                            
            // Shared by all pages; it is fully rewritten on each page, by the copy alone or by the
            // copy plus the 0x1A padding, so no bytes carry over from the previous page.
            byte[] crcbuf = new byte[128];
            int lastIndex = 128;
            for(int pageIndex = 0 ;  pageIndex < pageCount ; pageIndex++){
                    newbinary[pageIndex][0] = 0x01;

                    newbinary[pageIndex][1] = (byte)nextSequence();
                    newbinary[pageIndex][2] = (byte)(~newbinary[pageIndex][1]);
                    lastIndex = 128;
                    if((pageIndex == pageCount - 1)&& ((sizeOfImage % 128) != 0)){
                		lastIndex = sizeOfImage % 128;
                	}
                        
                      for(int ii = 0 ; ii < lastIndex; ii++){
                          newbinary[pageIndex][3 + ii] = bImg[pageIndex * 128 + ii];
                          crcbuf[ii] = bImg[pageIndex * 128 + ii];
                      }
                      
                      if(lastIndex != 128)
                      for(int ii = lastIndex; ii < 128; ii++){
                          newbinary[pageIndex][3 + ii] = invalidWord;
                          crcbuf[ii] = invalidWord;
                      }

                        
                      byte[] crc16 = SerialUtil.crc16Bytes(crcbuf);
                        
                      newbinary[pageIndex][131] = crc16[2];
                      newbinary[pageIndex][132] = crc16[3];

                }	
                
                
            
            return newbinary;
    		
    	}catch(Exception e) {
    		SessionState.log("getBinaryImgData_err:" + e.getMessage());
    		return null;
    	}    	

	}
    
    /**
     * Builds the 128-byte file header: "customim.bin" in bytes 0 to 11, a 0x00 at 12, the file
     * size as decimal ASCII from 13, three 0x20, 0x00 pairs after it and zeros to the end. Returns
     * null on any exception.
     */
    private byte[] buildCustomImageHeader() {

    	try {
    		
            // Equals the 176 * 2 * 220 = 77440 bytes getCustomImageBytes produces.
            int fileSize = 77440;
                        
            byte[] out = new byte[128];
            
            for(int loop1 = 0 ; loop1 < 12 ; loop1+=1){
            	out[loop1] = "customim.bin".getBytes("UTF-8")[loop1];
            }
            
            out[12] = 0x00;

            String fileSizeStr = String.valueOf(fileSize);

            for(int loop1 = 0 ; loop1 < fileSizeStr.length() ; loop1+=1){
            	out[13+loop1] = fileSizeStr.getBytes("UTF-8")[loop1];
            }

	
            // With the five-digit size this index is 18, so the three pairs fill bytes 18 to 23.
            int loop1 = 13 + fileSizeStr.length();
	
            out[loop1 + 0] = (byte)0x20;
            out[loop1 + 1] = 0x00;
            out[loop1 + 2] = (byte)0x20;
            out[loop1 + 3] = 0x00;
            out[loop1 + 4] = (byte)0x20;
            out[loop1 + 5] = 0x00;
	
            loop1 = 13 + fileSizeStr.length() + 6;
	
            for(; loop1 < 128; loop1+=1){
            	out[loop1] = 0x00;
            }

            return out;
    	
    	}catch(Exception e) {
    		return null;
    	}
    	
    }
    
    /**
     * Builds a frame with a 128-byte all-zero payload and the next sequence number;
     * sendCustomImage builds it after the image frames so its sequence follows theirs.
     */
    public byte[] buildZeroFrame() {
    	
    	try {
    		
        	byte[] output = new byte[133];
        	byte[] header = new byte[128];
        	
        	output[0] = 0x01;
        	output[1] = (byte)nextSequence();
        	output[2] = (byte)(~output[1]);
        	
        	for(int loop1=0; loop1 < 128; loop1 += 1) {
        		header[loop1] = 0x00;
        		output[loop1 + 3] = header[loop1];
        	}
        	
        	byte[] crc16 = SerialUtil.crc16Bytes(header);
        	
        	output[131] = crc16[2];
        	output[132] = crc16[3];
        	
        	
        	return output;
    		
    	}catch(Exception exception) {
    		return null;
    	}
    	
    	
    }
    
    /**
     * Orders the upload as header, all image frames, two single-byte 0x04 frames and then the zero
     * frame, so the array has images.length + 4 slots; with 605 images, slots 606 and 607 hold
     * 0x04 and slot 608 the zero frame.
     */
    public byte[][] buildFrames(byte[] header, byte[][] images, byte[] zerobuf){
    	
    	byte[][] output = new byte[4+images.length][];
    	
    	for(int loop1=0; loop1< output.length; loop1+=1){
    		
    		if(loop1 == 0) {
    			
    			//ヘッダーフレーム
    			output[loop1] = header; 
    			
    		}else if((loop1-1) < images.length){
    			
    			//画像データフレーム
    			output[loop1] = images[loop1-1];
    			
    		}else{
    			
    			//データ終了フレーム
    			output[loop1] = new byte[]{0x04};
        		// The left-hand index is evaluated first, so loop1 moves to the next slot and
        		// loop1 - 1 refers to the slot just filled; both slots share one array.
        		output[++loop1] = output[loop1 - 1];
        		output[++loop1] = zerobuf;
        		
        		break;
    		}
    		
    	}
    	
    	return output;
    	
    }
    
    /**
     * Reads pixels row by row (x 0 to 175, y 0 to 219) and packs each as RGB565 in two bytes. A
     * bitmap smaller than that makes getPixel throw, which is logged with the failing row and
     * column and returns null.
     */
    private byte[] getCustomImageBytes(Bitmap bitmap) {

    	int i = 0;
    	int j = 0;

        try {

        	byte[] bytesBmp = new byte[176*2*220];

            for(i = 0; i < 220; i++) {
                for(j = 0; j < 176; j++) {
                    int color = bitmap.getPixel(j, i);
                    // Red and blue keep 5 bits (divide by 8), green 6 bits (divide by 4); pure
                    // white becomes 31, 63, 31, packing to 0xFFFF, and pure red to 0xF800.
                    int r = Color.red(color)/8;
                    int g = Color.green(color);
                    g = g/4;
                    int b = Color.blue(color);
                    b = b/8;

                    // pack the pixel as RGB565
                    int ttt = ((r << 11) | (g << 5) | b);

                    byte[] twobt = SerialUtil.intToBytes(ttt);
                    // Each row spans 176*2 = 352 bytes, so pixel (j, i) starts at i*352 + j*2;
                    // bytes 2 and 3 of intToBytes are written in that order.
                    bytesBmp[j * 2 + 0 + (i * 176 * 2)] = twobt[2];
                    bytesBmp[j * 2 + 1 + (i * 176 * 2)] = twobt[3];



                }
            }

            return bytesBmp;

        }catch(Exception e) {
        	SessionState.log("getCstmImgBytes err:" + e.getMessage());
        	SessionState.log("getCstmImgBytes err: i = " + i + " j = " + j);
            return null;
        }
    }
    

    
    /**
     * Reads bytes 2 to 5 as four ASCII hex digits, e.g. "00a3" gives 163; returns -1 if they don't
     * parse.
     */
    private int parseRecordNo(byte[] recordBytes) {
    	try {
    		byte[] input = new byte[]{recordBytes[2], recordBytes[3], recordBytes[4], recordBytes[5]};
    		String temp = new String(input, "UTF-8");
    		return Integer.parseInt(String.valueOf(Integer.parseInt(temp, 16)));
    	}catch(Exception exception) {return -1;}
    	
    }
    
    /**
     * Returns the same four characters as text, or "" on failure.
     */
    private String readRecordId(byte[] recordBytes) {
    	try {
    		byte[] input = new byte[]{recordBytes[2], recordBytes[3], recordBytes[4], recordBytes[5]};
    		return new String(input, "UTF-8");
    	}catch(Exception exception) {return "";}
    }
   
    /**
     * Decodes one read reply: after a 2-byte prefix, six 32-byte slots, each an ASCII-encoded
     * record, appended to records. Returns false on any parse error, leaving already added records
     * in the list.
     */
    private boolean parseRecords(byte[] input, ArrayList<LogEntry> records) {
    	try {
    		
    		byte[] recordBuffer = new byte[recordSize];
    		
    		for(int loop1=0; loop1 < 6; loop1 += 1) {
    			System.arraycopy(input, 2 + (recordSize*loop1), recordBuffer, 0, recordSize);
    			
    			// A zero first byte marks an empty slot, which is skipped without counting.
    			if(recordBuffer[0] == (byte)0x00) continue;
    			
    			LogEntry record = new LogEntry();
    			
    			record.recordNo = parseRecordNo(recordBuffer);
    			record.recordId = String.valueOf(readRecordId(recordBuffer));
    			
    			// Bytes 6-7 are the low byte and 8-9 the high byte, both hex; "2c" and "01" give
    			// 44 + 256 = 300 mg/dL.
    			byte[] storage = new byte[]{recordBuffer[6], recordBuffer[7]};
    			String temp = new String(storage, "UTF-8");
    			int value1 = Integer.parseInt(temp, 16);
    			
    			storage = new byte[]{recordBuffer[8], recordBuffer[9]};
    			temp = new String(storage, "UTF-8");
    			int value2 = Integer.parseInt(temp, 16);
    			
    			if(value2 > 0) {
    				value1 += (256*value2);
    			}

    			record.glucoseMgdl = value1;

    			// In mmol/L the value is divided by 18 and rounded half up to one decimal: 300
    			// gives 16.666..., stored as 16.7.
    			if(AppState.getGlucoseUnitKbn() == 0) {
    				//mg/dL
    				record.glucoseValue = value1;
    			}else {
    				//mmol/L
    				record.glucoseValue = new BigDecimal((float)value1/(float)(18)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    			}
    			
    			// Minute, hour, day and month are two decimal digits each, unlike the hex fields
    			// above.
    			record.minute = Integer.parseInt(new String(new byte[]{recordBuffer[10], recordBuffer[11]}, "UTF-8"));
    			record.hour = Integer.parseInt(new String(new byte[]{recordBuffer[12], recordBuffer[13]}, "UTF-8"));
    			record.day = Integer.parseInt(new String(new byte[]{recordBuffer[14], recordBuffer[15]}, "UTF-8"));
    			record.month = Integer.parseInt(new String(new byte[]{recordBuffer[16], recordBuffer[17]}, "UTF-8"));
    			// The two-digit year is prefixed with "20", so "07" becomes 2007.
    			record.year = Integer.parseInt("20" + new String(new byte[]{recordBuffer[18], recordBuffer[19]}, "UTF-8"));
    			
				// The hex flag byte becomes a binary string padded to 8 characters, so index 7 is
				// bit 0; e.g. "85" is 133, "10000101", setting bits 0, 2 and 7.
				int flag = Integer.parseInt(Integer.toBinaryString(Integer.parseInt(new String(new byte[]{recordBuffer[20], recordBuffer[21]}, "UTF-8"), 16)));
				
				String bitflag = String.format("%08d", flag);
				
				if(bitflag.substring(7, 8).equals("1")) {
					record.statusBit0 = 1;
				}else {
					record.statusBit0 = 0;
				}
				
				if(bitflag.substring(6, 7).equals("1")) {
					record.statusBit1 = 1;
				}else {
					record.statusBit1 = 0;
				}
				
				if(bitflag.substring(5, 6).equals("1")) {
					record.statusBit2 = 1;
				}else {
					record.statusBit2 = 0;
				}
				
				if(bitflag.substring(4, 5).equals("1")) {
					record.statusBit3 = true;
				}else {
					record.statusBit3 = false;
				}
				
				if(bitflag.substring(3, 4).equals("1")) {
					record.statusBit4 = true;
				}else {
					record.statusBit4 = false;
				}
				
				
				// Bit 5 takes priority: if both bit 5 and bit 6 are set, levelCode is 1.
				if(bitflag.substring(2, 3).equals("1")) {
					record.levelCode = 1;
				}else if(bitflag.substring(1, 2).equals("1")){
					record.levelCode = 10;
				}else {
					record.levelCode = 0;
				}
				
				if(bitflag.substring(0, 1).equals("1")) {
					if(record.glucoseMgdl >= highThreshold) {
						record.outOfRangeFlag = 2;
					}else {
						record.outOfRangeFlag = 1;
					}
				}else {
					record.outOfRangeFlag = 0;
				}

				record.timeZone = 0;

				// Zone lookup uses the record's own time as hour*100+minute with mealtime 0.
				record.timeZone = getTimeZone(((record.hour * 100) + record.minute), 0);

				record.category = SmbgRecord.TZ_KBN_OPTION_3;

				// Byte 23 is one decimal digit; bytes 24-25 hold the hex detail code.
				record.eventCode = Integer.parseInt(new String(new byte[]{(byte)recordBuffer[23]}, "UTF-8"), 10);

				storage = new byte[]{recordBuffer[24], recordBuffer[25]};
				temp = new String(storage, "UTF-8");
				value1 = Integer.parseInt(temp, 16);
				
				record.detailCode = value1;

				record.uniqueKey = SerialUtil.padLeft(serialNo, 7) + 
					SerialUtil.padLeft(String.valueOf(record.recordId), 10);
				
				// Zones 2, 4 and 6 are treated as after-meal zones.
				if(record.timeZone == 2 || record.timeZone == 4 || record.timeZone == 6) {
					record.afterMealFlag = 1;
				}else {
					record.afterMealFlag = 0;
				}
				
				
				records.add(record);

				this.recordCount += 1;
	    		this.activity.setProgressValue(this.recordCount);

    		}

    		return true;

    	}catch(Exception exception) {
    		return false;
    	}
    	
    }

    
    
    /**
     * Sends the identifier command; on a first reply payload of 0x06 it waits for a second reply
     * through retryRead and returns 0 only if that payload starts with 0x43. Every other outcome
     * returns 1.
     */
    public int writeIdentifier(String id) throws Exception{
    
    	byte[] command = ("W|I|0C6B0" + id + "|").getBytes();
    	byte[] update = transport.writeAndReadCommands(commandLength, command);    	
    	// byte 1 is the payload length, so a reply of {x, 1, 0x06} yields the payload {0x06}.
    	byte[] output = Arrays.copyOfRange(update, 2, update[1] + 2);
    	
    	if(output[0] == 0x06) {
    		
    		byte[] result = transport.retryRead(16384, resultLength, 10);
    		result = Arrays.copyOfRange(result, 2, result[1] + 2);
    		if(result[0] == 0x43) {
    			return 0;
    		}else {
    			return 1;
    		}
    		
    	}else {
    		return 1;
    	}

    }
    
    /**
     * Sends "W|m|3|" with a one-step progress bar and returns 0 if the reply payload starts with
     * 0x06, else 1.
     */
    public int sendMemoryCommand() throws Exception{
    	this.recordCount = 0;
    	this.activity.setProgressMax(1);
    	this.activity.setProgressValue(0);
    	this.activity.setProgressMessage(this.activity.getApplicationContext().getResources().getString(
                StringIds.progress_memory_command));

    	
    	byte[] command = "W|m|3|".getBytes();
    	byte[] result = transport.writeAndReadCommands(commandLength, command);

    	result = Arrays.copyOfRange(result, 2, result[1] + 2);
    	
    	int output = ((result[0] != 0x06) ? 1 : 0);
    	
    	this.activity.setProgressValue(1);
    	
    	return output;
    }
    
    /**
     * Fetches the records added since lastSeqNo into bgLog and returns the sequence number to pass
     * as lastSeqNo next time. -1 means nothing has been read yet.
     */
    public int readBgData(int lastSeqNo, DateTimeRecord newtime, ArrayList<LogEntry> bgLog) throws Exception {
        serialNo = newtime.serialNo;
        
		SessionState.log("********** メータシーケンスNo取得 **********");
		
        int remoteSequence = transport.getSequenceNumber();
        
        // A negative sequence from the transport leaves the caller's position unchanged.
        if(remoteSequence < 0) return lastSeqNo;
        
		SessionState.log("********** メータデータ保存個数取得 **********");

        int memoryCount = transport.getRemoteNumber();
		
		int newRecordCount = 0;

        // Sequence numbers start at 0, so a first read takes remoteSequence + 1 records; later
        // reads take the difference, e.g. 1000 - 950 = 50.
        if(lastSeqNo == -1) {
            newRecordCount = remoteSequence + 1;
        }else {
            newRecordCount = remoteSequence - lastSeqNo;
        }

        SessionState.log(">>>>> readBgData\n" +
                "      serialNo:"+ newtime.serialNo +"\n" +
                "      seqNo:"+ remoteSequence +
                "("+"0x"+Integer.toHexString(remoteSequence)+")" + "\n" +
                "      storeCount:"+ memoryCount +
                "("+"0x"+Integer.toHexString(memoryCount)+")" + "\n" +
                "      readCount:"+ newRecordCount +
                "("+"0x"+Integer.toHexString(newRecordCount)+")");
		
		if(newRecordCount < 0)
		{
			SessionState.log(">>>>> readBgData    readCount < 0");
			throw new Exception();
		}
		
		if(newRecordCount == 0)
		{
			SessionState.log(">>>>> readBgData    readCount == 0");
			return lastSeqNo;
		}

		// Capped by the stored count and then by 800: a first read at sequence 999 with 1000
		// stored asks for 800; from 100 to 1000 with 500 stored asks for 500.
		int maxRead = newRecordCount;

		if(maxRead > memoryCount) maxRead = memoryCount;
		if(maxRead > maxReadCount) maxRead = maxReadCount;

    	this.recordCount = 0;
    	this.activity.setProgressMax(maxRead);
    	this.activity.setProgressValue(0);
    	this.activity.setProgressMessage(this.activity.getApplicationContext().getResources().getString(
                StringIds.progress_read_data));

		SessionState.log("********** データ読み出し **********");

		byte[] cmd = "R|e|".getBytes();
		// "R|e|" is sent first; the first byte of its reply is the starting point for checking
		// that each following block's byte 0 rises by one.
		int sequence = transport.writeAndReadCommands(commandLength,cmd)[0] & 0xFF;

		SessionState.log("データ取得中(no="+sequence+")" + "   " + "(0/"+ maxRead +")");

		// Start sequence and count as four hex digits each, e.g. 1000 and 800 give "03e80320|".
		byte[] command = (new String(toHexBytes(remoteSequence, 4)) + new String(toHexBytes(maxRead, 4)) + "|").getBytes();
		byte[] result = transport.writeAndReadCommands(commandLength + 6*recordSize, command);
		
		// The check is modulo 256, so 255 must be followed by 0; any mismatch aborts the whole
		// read.
		if(((sequence+1) & 0xFF) != (result[0] & 0xFF))
		{
			SessionState.log("bad read sequence. no="+(result[0] & 0xFF));
			throw new Exception();
		}
		
		sequence = result[0] & 0xFF;

		int readCount = 0;
		int totalCount = 0;

		// readCount only advances totalCount; parseRecords still scans all six slots of each block
		// and skips the empty ones. For 14 records the totals go 6, 12, 14.
		readCount = 6;
		if(maxRead < readCount) readCount = maxRead;

		totalCount += readCount;

		parseRecords(result, bgLog);

		while((maxRead - totalCount) > 0)
		{

			SessionState.log("データ取得中(no="+sequence+")" + "   " + "("+ totalCount +"/"+ maxRead +")");

			if(6 < (maxRead - totalCount)) readCount = 6;
			else readCount = (maxRead - totalCount);

			// Later blocks are read without sending a new command, up to 3 attempts each.
			result = transport.retryRead(16384, commandLength + 6*recordSize, 3);

			if(((sequence+1) & 0xFF) != (result[0] & 0xFF))
			{
				SessionState.log("bad read sequence. no="+(result[0] & 0xFF));
				throw new Exception();
			}

			sequence = result[0] & 0xFF;

			//Parse the received data and then Extract the data and reformat the data.

			parseRecords(result, bgLog);

			totalCount += readCount;

		}

		// Returns the meter's sequence number even when the caps made the read shorter than
		// newRecordCount.
		return remoteSequence;
    }

    public void setActivity(NfcAttachActivity activity) {

        this.activity = activity;

    }

	/**
	 * Writes the date as "W|D|yyMMdd|" and then the time as "W|T|HHmm|", in the device's default
	 * time zone, with a two-step progress bar; replies are not checked.
	 */
	public void syncClock() throws Exception {

    	this.recordCount = 0;
    	this.activity.setProgressMax(2);
    	this.activity.setProgressValue(0);
    	this.activity.setProgressMessage(this.activity.getApplicationContext().getResources().getString(
                StringIds.progress_sync_clock));
    	
    	// One Date for both commands, so date and time describe the same instant even across
    	// midnight.
    	Date aclDate = new Date();
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		
    	String dt = "W|D|" + sdf.format(aclDate) + "|";
    	byte[] command = dt.getBytes();
    	transport.writeAndReadCommands(commandLength, command);
    	this.activity.setProgressValue(1);
    	sdf = new SimpleDateFormat("HHmm");
    	String tm = "W|T|" + sdf.format(aclDate) + "|";
    	command = tm.getBytes();
    	transport.writeAndReadCommands(commandLength, command);
    	this.activity.setProgressValue(2);
    
    }
    
   /**
    * Builds and sends every upload frame in order, returning 1 if the meter replies 0x04 (EOT) and
    * 0 once all frames are sent.
    */
   public int sendCustomImage(Bitmap customImage) throws Exception {
	   
	   // Restarting at -1 gives the header sequence 0 and image k sequence k mod 256; with 605
	   // images the last gets 93 and the zero frame 94.
	   this.sequence = -1;
    	
   	   byte[] header = buildHeaderFrame();
   	   byte[][] images = buildImageFrames(customImage);
   	   byte[] zeroFrame = buildZeroFrame();
   	   
   	   byte[][] frames = buildFrames(header, images, zeroFrame);
   	   
   	   activity.setProgressMax(frames.length);
       activity.setProgressValue(0);
       activity.setProgressMessage(this.activity.getApplicationContext().getResources().getString(
               StringIds.progress_send_image));
       
       for(int loop1=0; loop1< frames.length; loop1+=1) {
       	
       		byte[] input = frames[loop1];
       		
       		byte[] response, temp;
       		
            // Prints each frame sent and each reply as two uppercase hex digits per byte.
            System.out.print("送信データ：");
            for(int i = 0; i < input.length; i++) {
            	System.out.print(String.format("%02X", input[i]));
            }
            System.out.println("");    
       		
            response = transport.sendAndRead(commandLength, input);
            
            System.out.print("受信データ：");
            for(int i = 0; i < response.length; i++) {
            	System.out.print(String.format("%02X", response[i]));
            }
            System.out.println("");    

            
            // Only the last payload byte decides what happens next; any byte other than those
            // below moves on to the next frame.
            temp = Arrays.copyOfRange(response, 2, response[1] + 2);
            
            if((temp[temp.length-1] == 0x06) || (temp[temp.length-1] == 0x67)){
            	// accepted, go on with the next frame
            	
            }else if(temp[temp.length-1] == 0x15) {
            	
            	//NAK
            	if(frames[loop1][0] != (byte) 0x04) {
            		// Stepping back makes the loop resend the same frame after a NAK; the 0x04
            		// frames are never repeated.
            		loop1-=1;
            	}
            	
            }else if(temp[temp.length-1] == 0x04) {
            	//EOT
            	
            	return 1;
            }
            
            
            // After a resend step this shows one less than the frame index.
            this.activity.setProgressValue(loop1);
            
       }

    	return 0;
   }

}
