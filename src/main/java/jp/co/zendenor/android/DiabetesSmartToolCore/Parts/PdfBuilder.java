/*
 * Writes a PDF in which each added image fills one A4-sized page, portrait or landscape. addImage
 * queues raw image bytes. writePdf builds the catalog, the page tree and four objects per image
 * (page, image XObject, content stream, stream length) as text pieces in PdfContent, recording
 * each object's byte offset in obj_point as it goes, and then builds the xref table and trailer.
 * The pieces are written in the same order that byteLength sums them, so the recorded offsets
 * match file positions. setFilePath must be called before writePdf.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class PdfBuilder {
	/**
	 * Index of the next object, which is one less than its PDF object number.
	 */
	private int obj_count = 0;
	/**
	 * Byte offset of each object, by index. Its size caps a file at 249 pages, since the final
	 * index 2+4N must stay below 1000.
	 */
	private int[] obj_point = new int[1000];
	private boolean isAdjustLandscape;
	private PdfContent content;
	/**
	 * Holds the file as ordered text pieces plus raw image bytes, so offsets can be measured
	 * before anything is written.
	 */
	private class PdfContent{
		public String pdfText;
		public String filePath;
		public String[] pageTopText;
		
		public int[] imgWidth;
		public int[] imgHeight;
		public boolean[] imgCmyk;
		public ArrayList<byte []> imgData;
		
		public String[] pageBottomText;
		public String trailerText;
		
		public PdfContent(){
			filePath = "";
			pdfText = "";
			imgData = new ArrayList<byte []>();
			imgData.clear();
			trailerText = "";
		}
		
		public void allocate(int pageCount){
			pageTopText = new String[pageCount];
			imgWidth = new int[pageCount];
			imgHeight = new int[pageCount];
			imgCmyk = new boolean[pageCount];
			pageBottomText = new String[pageCount];
			// Starting each piece at "" keeps a later += from prefixing the text with "null".
			for(int i=0;i<pageTopText.length;i++){
				pageTopText[i] = "";
				pageBottomText[i] = "";
			}
		}
		
		/**
		 * Counts characters as bytes, which holds because every text piece is ASCII and is written
		 * with the ascii charset. An image counts only once it is in imgData, so while page i is
		 * being built its own image is left out.
		 */
		public int byteLength(){
			int count = 0;
			count += pdfText.length();
			for(int i=0;i<pageTopText.length;i++){
				count += pageTopText[i].length();
				if(imgData.size() > i){
					count += imgData.get(i).length;
				}
				count += pageBottomText[i].length();
			}
			count += trailerText.length();
			return count;
		}
		
	}
	/**
	 * Images queued by addImage, in page order. Kept apart from content.imgData, which writePdf
	 * fills only as it reaches each page.
	 */
	private ArrayList<byte []> imgData;
	
	public PdfBuilder(){
		this(false);		//デフォルト縦向き
	}
	/**
	 * PdfBuilder
	 * @param landscape true = 横, false = 縦
	 */
	public PdfBuilder(boolean landscape){
		content = new PdfContent();
		imgData = new ArrayList<byte []>();
		imgData.clear();
		isAdjustLandscape = landscape;
	}
	
	/**
	 * loadImage
	 * 
	 * ArrayListのバイナリをBitmapデコードする
	 */
	private Bitmap loadImage(int i){
		BitmapFactory.Options opts;
		Bitmap bitImage;
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// writePdf calls this only for the width and height it stores into content; the original
		// bytes are what gets embedded.
		bitImage = BitmapFactory.decodeByteArray(imgData.get(i), 0, imgData.get(i).length, opts);
		content.imgWidth[i] = opts.outWidth;
		content.imgHeight[i] = opts.outHeight;
		
		content.imgCmyk[i] = false;
		
		return bitImage;
	}
	
	/**
	 * addImage
	 * 
	 * PDFデータを追加する
	 * 
	 * @param imageBytes
	 */
	public void addImage(byte[]imageBytes){
		// Stores the array itself, so changes made to it before writePdf show up in the file.
		imgData.add(imageBytes);
	}
	
	private void writeImageFile(boolean append, int page){
		BufferedOutputStream bos = null;
		try{
			// True appends to the file; false truncates it.
			bos = new BufferedOutputStream( new FileOutputStream(new File(content.filePath), append));
			bos.write(content.imgData.get(page));
			bos.close();
		}catch(Exception e){
			e.printStackTrace(System.err);
		}finally{
			if(bos != null){
				try{ bos.close(); }catch(Exception e){ }
			}
		}
	}
	
	private void writeTextFile(boolean append, String writeContents){
        try{
            // Each call reopens the file, and append=false on the first write truncates any
            // earlier content. Errors are printed and swallowed.
            PrintWriter pw =new PrintWriter(
            		new BufferedWriter(
            		new OutputStreamWriter(
            		new FileOutputStream(new File(content.filePath), append),"ascii")), true);
            	pw.print(writeContents);
            	pw.close();
        }catch(Exception e){
        	e.printStackTrace(System.err);
        }
	}
	
	/**
	 * Appends the content stream object and its length object after page i's image. On entry,
	 * obj_count is the zero-based index of the content stream object.
	 */
	private void writePage(int i){
		//Imgリソース
		int length;
		int iLength;
		final String img = "Im0";
		
		//コンテンツストリームオブジェクト
		obj_point[obj_count] = content.byteLength(); 
		
        content.pageBottomText[i] += String.format("%d 0 obj\n",obj_count+1);  
    
        content.pageBottomText[i] += String.format("<< /Length %d 0 R >>\n", obj_count+2);  
        
        content.pageBottomText[i] += "stream\n";  
        
        //ストリーム開始位置
        iLength = content.byteLength();  
        
        // iLength was taken just after "stream\n", so the measured length covers only these
        // drawing operators.
        content.pageBottomText[i] += "q\n";  

        if(isAdjustLandscape){
            // cm scales the image's unit square to the whole page, 842 by 595 points in landscape
            // or 595 by 842 in portrait, so the image is stretched to the page whatever its own
            // aspect ratio.
            content.pageBottomText[i] += String.format("%d 0 0 %d 0 0 cm\n",842,595);
        }else{
        	content.pageBottomText[i] += String.format("%d 0 0 %d 0 0 cm\n",595,842);
        }

        content.pageBottomText[i] += String.format("/%s Do\n",img);  
        
        content.pageBottomText[i] += "Q\n";  
        
        //ストリーム長
        length = content.byteLength() - iLength;  
        
        // The measured length stops before endstream. For example, "q\n" (2) + "595 0 0 842 0 0
        // cm\n" (19) + "/Im0 Do\n" (8) + "Q\n" (2) gives 31, and landscape gives the same.
        content.pageBottomText[i] += "endstream\n";  
        
        content.pageBottomText[i] += "endobj\n";   
    
        obj_count++;
        
        obj_point[obj_count] = content.byteLength(); 
        
        //ストリーム長オブジェクト
        content.pageBottomText[i] += String.format("%d 0 obj\n",obj_count+1);  
    
        // The length needs its own object because /Length was written as an indirect reference
        // before the stream length was known.
        content.pageBottomText[i] += String.format("%d\n", length);  

        content.pageBottomText[i] += "endobj\n";  
		
		obj_count++;
	}
	
	private void writeXref(int Objects){
		content.trailerText += "xref\n";  
    
		// One entry per object plus the free entry 0; each entry is exactly 20 bytes, as the xref
		// format requires.
		content.trailerText += String.format("0 %d\n",Objects+1);  
    
		content.trailerText += "0000000000 65535 f \n";  
    
		int i = 0;
		// obj_point[Objects] holds the xref offset rather than an object, so the loop stops one
		// short of it.
		for ( i = 0 ; i <= Objects-1; i++ ){  
    		content.trailerText += String.format("%010d 00000 n \n",obj_point[i]);  
		}
	}
	
	/**
	 * writePdf
	 * 
	 * PDFファイルとして実際に保存する
	 * 
	 * @return 常に0
	 */
	public int writePdf(){
		// Each instance writes one file. obj_count and the text buffers are not reset, so a
		// second call continues from the first.
		int count = 0;
		
		count = imgData.size();
		
		content.allocate(imgData.size());
	    
		content.pdfText += "%PDF-1.3\n";  
	
		//カタログ
		obj_point[obj_count] = content.byteLength(); 
		
		// Object 1 starts at offset 9, right after the 9-byte header, and obj_point[0] records
		// that.
		content.pdfText += String.format("%d 0 obj\n",obj_count+1);  
	
		content.pdfText += "<<\n";
    
		content.pdfText += "/Type /Catalog\n";
    
		content.pdfText += "/Pages 2 0 R\n";
    
		content.pdfText += ">>\n";
    
		content.pdfText += "endobj\n";
    
		//ページツリー
		obj_count++;
		obj_point[obj_count] = content.byteLength(); 
    
		content.pdfText += String.format("%d 0 obj\n",obj_count+1);  
    
		content.pdfText += "<<\n";  
    
		content.pdfText += "/Type /Pages\n";  
    
		String Kids = "";
		for(int pno = 0 ; pno < count ; pno++ ){  
			// Each page uses four objects after the two fixed ones, so page objects are 3, 7, 11
			// and so on: two pages give "3 0 R 7 0 R ".
			Kids += (pno*4+3) + " 0 R ";
		}  
		
		content.pdfText += "/Kids [ "+ Kids +" ]\n";
	
		content.pdfText += "/Count " + count + "\n";
	
		content.pdfText += ">>\n";
 
		content.pdfText += "endobj\n";
    
		obj_count++;

		for ( int i = 0 ; i < count ; i++ ){
			
			loadImage(i);
			
			///////////////////////////////////////////////////////////////////////////////////////////////
		    // ページオブジェクト
			///////////////////////////////////////////////////////////////////////////////////////////////
			obj_point[obj_count] = content.byteLength(); 
			content.pageTopText[i] += String.format("%d 0 obj\n",obj_count+1);  
			content.pageTopText[i] += "<<\n";  
			content.pageTopText[i] += "/Type /Page\n";  
			content.pageTopText[i] += "/Parent 2 0 R\n";  
			
			content.pageTopText[i] += "/Resources\n";  
			content.pageTopText[i] += "<<\n";  
			// obj_count is the page object's index here, so +2 is the image object's number and
			// +3 (used in /Contents) is the content stream's number.
			content.pageTopText[i] += "/XObject << /Im0 " + (obj_count+2) + " 0 R >>\n";  
			
			content.pageTopText[i] += "/ProcSet [ /PDF /ImageC ]\n";    
			content.pageTopText[i] += ">>\n";  

			if(isAdjustLandscape){
				//横
				content.pageTopText[i] += String.format("/MediaBox [ 0 0 %d %d ]\n",842,595);  
			}else{
				//縦
				content.pageTopText[i] += String.format("/MediaBox [ 0 0 %d %d ]\n",595,842);  
			}
			
			content.pageTopText[i] += "/Contents " + (obj_count+3) + " 0 R\n"; 
			
			content.pageTopText[i] += ">>\n";  
			
			content.pageTopText[i] += "endobj\n";  
			
			///////////////////////////////////////////////////////////////////////////////////////////////
			// 画像オブジェクト
			///////////////////////////////////////////////////////////////////////////////////////////////
			
			obj_count++;
			// This offset includes the page object just built, but not page i's image, which is
			// not yet in content.imgData.
			obj_point[obj_count] = content.byteLength(); 
			
			content.pageTopText[i] += String.format("%d 0 obj\n",obj_count+1);  

			content.pageTopText[i] += "<<\n"; 
			
			content.pageTopText[i] += "/Type /XObject\n"; 
			
			content.pageTopText[i] += "/Subtype /Image\n"; 
			
			content.pageTopText[i] += "/Name /Im0\n";          //Image
			
			content.pageTopText[i] += String.format("/Width %d\n",content.imgWidth[i]);  //Image Width
			
			content.pageTopText[i] += String.format("/Height %d\n",content.imgHeight[i]); //Image Height
			
			content.pageTopText[i] += "/BitsPerComponent 8\n"; //Image BPC
			
			// The bytes are embedded unchanged under DCTDecode, so they need to be JPEG data for a
			// reader to display them.
			content.pageTopText[i] += "/Filter [/DCTDecode]\n";	//Image Filter
			
			// loadImage sets imgCmyk to false for each page it reads, so DeviceRGB is chosen here.
			if(!content.imgCmyk[i]){
				content.pageTopText[i] += "/ColorSpace /DeviceRGB\n";
			}else{
				content.pageTopText[i] += "/ColorSpace /DeviceCMYK\n";
				content.pageTopText[i] += "/Decode[1 0 1 0 1 0 1 0]\n";
			}
		
			// The length is the raw byte count, because the image bytes follow "stream\n"
			// directly.
			content.pageTopText[i] += String.format("/Length %d >>\n", imgData.get(i).length);
		
			content.pageTopText[i] += "stream\n"; 
			
			// Adding the image now makes the offsets taken in writePage include its bytes.
			content.imgData.add(imgData.get(i));
		
			content.pageBottomText[i] += "endstream\n";
			
			content.pageBottomText[i] += "endobj\n";
			
			obj_count++;
			writePage(i);
		}

		//xrefテーブルの位置
		obj_point[obj_count] = content.byteLength();
	
		// After N pages obj_count is 2+4N, and the slot just filled holds the xref start, which is
		// also the startxref value below.
		writeXref(obj_count);

		content.trailerText += "trailer\n"; 
		
		content.trailerText += "<<\n"; 
	
		// The size counts object 0 too, so one page gives /Size 7.
		content.trailerText += String.format("/Size %d\n",obj_count+1); 
		
		content.trailerText += "/Root 1 0 R\n"; 
		
		content.trailerText += ">>\n"; 
		
		content.trailerText += "startxref\n"; 
		
		content.trailerText += String.format("%d\n",obj_point[obj_count]); 
		
		content.trailerText += "%%EOF\n";
		
		//一度に保存
		writeTextFile(false, content.pdfText);
		// Written in the same order that byteLength sums the pieces, so the recorded offsets point
		// at the right bytes.
		for ( int i = 0 ; i < count ; i++ ){
			writeTextFile(true, content.pageTopText[i]);
			writeImageFile(true, i);
			writeTextFile(true, content.pageBottomText[i]);
		}
		writeTextFile(true, content.trailerText);
		
		return 0;
	}
	
	public void setFilePath(String filePath){
		content.filePath = filePath;
	}
	
}
