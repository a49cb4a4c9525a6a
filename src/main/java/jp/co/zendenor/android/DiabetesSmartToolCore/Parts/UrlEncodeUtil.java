/*
 * Pads the separators _ : , ; with spaces so that none sits doubled or at either end of a string,
 * removes that padding again, and URL-encodes text after padding. Padding puts one space inside
 * each doubled separator and one before a leading or after a trailing separator. Unpadding removes
 * those spaces, and it also collapses "% %", which padding does not produce.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import java.net.URLEncoder;

//URL エンコード文字コード指定付きクラス
public class UrlEncodeUtil {

	// _ : , ; は特殊文字のため、連続・先頭・末尾にある場合は空白を挟む
	static public String padSeparatorsTrimmed(String instr) {
		// Works through the four separators in order. The while loop is needed because
		// String.replace does not rescan its own output: "___" becomes "_ __" after one pass and
		// "_ _ _" after the second. A null input throws inside the try and yields "".
		String[] strInput;
		int i;
		String retstr;

		retstr = instr;
		strInput = new String[]{"_",":",",",";"};

		try{
			for(i=0;i<4;i++){
				// 連続するstrInputの間に空白を挟む
				while(true){
					if(retstr.indexOf(strInput[i]+strInput[i])<0){
						break;
					}else{
						retstr = retstr.replace(strInput[i]+strInput[i],strInput[i]+" "+strInput[i]);
					}
				}

				// strInputで始まる場合、空白を先頭に置く
				if(retstr.startsWith(strInput[i])){
					retstr = " "+retstr;
				}

				// strInputで終わる場合、空白を最後に置く
				if(retstr.endsWith(strInput[i])){
					retstr = retstr + " ";
				}

			}
		}catch (Exception e) {
			retstr = "";
		}

		return retstr;
	}

	// _ : , ; は特殊文字のため、連続・先頭・末尾にある場合は空白を挟む
	static public String padSeparators(String instr) {
		// Same steps and results as padSeparatorsTrimmed; for example "a::b;" becomes "a: :b; ".
		String[] strInput;
		int i;
		String retstr;

		retstr = instr;
		strInput = new String[]{"_",":",",",";"};

		try{
			for(i=0;i<4;i++){
				// 連続するstrInputの間に空白を挟む
				while(true){
					if(retstr.indexOf(strInput[i]+strInput[i])<0){
						break;
					}else{
						retstr = retstr.replace(strInput[i]+strInput[i],strInput[i]+" "+strInput[i]);
					}
				}

				// strInputで始まる場合、空白を先頭に置く
				if(retstr.startsWith(strInput[i])){
					retstr = " "+retstr;
				}

				// strInputで終わる場合、空白を最後に置く
				if(retstr.endsWith(strInput[i])){
					retstr = retstr + " ";
				}

			}
		}catch (Exception e) {
			retstr = "";
		}

		return retstr;
	}

	// 挟んだ空白を取り除いて元の文字列に戻す
	static public String unpadSeparators(String instr) {
		// A null input returns "" here, while any other failure returns the input unchanged.
		if(instr == null){
			return ("");
		}

		String[] strInput;
		String[] strOutput;
		int i;
		String retstr;

		try {
			if( instr.equals("") ){
				retstr = instr;
			} else {
				retstr = instr;
				strInput = new String[]{"_ _",": :",", ,","; ;","% %"};
				strOutput = new String[]{"__","::",",,",";;","%%"};

				String[] fromstr = new String[]{"_",":",",",";","%"};;

				// Repeats for the same non-overlapping replace reason as padding: "_ _ _" turns
				// into "__ _" and then into "___".
				for(i=0;i<5;i++){
					// 空白を挟んだstrInputをstrOutputに戻す
					while(true){
						if(retstr.indexOf(strInput[i])<0){
							break;
						}
						retstr = retstr.replace(strInput[i],strOutput[i]);
					}

				}

				// Drops one space before a leading separator and one after a trailing one. The
				// length is checked again each time because a strip can shorten the string: " _"
				// becomes "_", and that skips the trailing test.
				if (retstr.length() >= 2) {
					for(i=0;i<5;i++){
						// 先頭の空白を削除
						if(( retstr.length() >= 2 ) && retstr.substring(0, 2).equals( " " + fromstr[i] ) ){
							retstr = retstr.substring(1);
						}
						// 最後の空白を削除
						if(( retstr.length() >= 2 ) && retstr.substring( retstr.length()-2, retstr.length()).equals( fromstr[i] + " " ) ){
							retstr = retstr.substring(0, retstr.length()-1);
						}

					}
				}
			}
		}catch (Exception e) {
			retstr = instr;
		}
		return retstr;
	}

	/**
	 * Pads exactly as padSeparators does, then URL-encodes with the named charset, so "a__b" in
	 * UTF-8 becomes "a_+_b" because URLEncoder writes the space as +. An unknown charset or a null
	 * input returns "".
	 */
	static public String encodeWithCharset(String instr,String encoding) {
		String[] strInput;
		int i;
		String retstr;

		try{

			retstr = instr;

			strInput = new String[]{"_",":",",",";"};

			for(i=0;i<4;i++){
				// 連続するstrInputの間に空白を挟む
				while(true){
					if(retstr.indexOf(strInput[i]+strInput[i])<0){
						break;
					}else{
						retstr = retstr.replace(strInput[i]+strInput[i],strInput[i]+" "+strInput[i]);
					}
				}

				// strInputで始まる場合、空白を先頭に置く
				if(retstr.startsWith(strInput[i])){
					retstr = " "+retstr;
				}

				// strInputで終わる場合、空白を最後に置く
				if(retstr.endsWith(strInput[i])){
					retstr = retstr + " ";
				}

			}

			retstr = java.net.URLEncoder.encode(retstr,encoding);

		}catch (Exception e) {
			retstr = "";
		}
		return retstr;

	}

	static public String encodeUtf8(String instr) {
		try{
			return encodeWithCharset(instr, "UTF-8");
		}catch(Exception e){
			return "";
		}
	}

	/**
	 * Plain URLEncoder call with no separator padding, so "a__b" stays "a__b"; a failure gives "".
	 */
	static public String urlEncode(String str, String encoding) {
		try{
			return URLEncoder.encode(str,encoding);
		}catch(Exception e){
			return "";
		}
	}
}
