/*
 * Reads the supported picture and preview sizes of one camera (back when cameraType is 0, front
 * when 1), stores them, and answers size questions from the stored lists. The constructor checks
 * with AppState that the requested camera exists. loadSizes then opens the camera just long enough
 * to copy its parameters and releases it, and reloadSizes runs that step again. Picture sizes are
 * exposed as "WIDTHxHEIGHT" strings and as index labels, and the chosen size is read from default
 * SharedPreferences under a key prefixed by camera side. Preview width and height are picked to
 * match the aspect ratio of the largest picture size. When the constructor returns early the size
 * lists stay null, so the getters that catch exceptions give -1 or false.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class CameraSizeSelector {
	/** PictureSizeを特定の区切り文字で区切る */
	private final String separator = "x";
	/** 0:Back, 1:Front */
	private int cameraType;
	/** 共有設定 */
	private static SharedPreferences preferences;
	/** カメラのPictureSizeを保持するリスト */
	private List<Camera.Size> pictureSizes;
	/** カメラに設定できるPictureSizeのラベルを識別する番号が入ったリスト */
	private List<String> pictureSizeLabels;
	/** カメラのPreviewSizeを保持するリスト */
	private List<Camera.Size> previewSizes;

	public CameraSizeSelector( Context context, int cameraType ){
		this.cameraType = cameraType;
        // These side checks return before any camera is opened, which leaves pictureSizes,
        // pictureSizeLabels and previewSizes null.
        if (cameraType == 0) {
            if (!AppState.hasBackCamera()) {
                return;
            }
        }
        if (this.cameraType == 1) {
            if (!AppState.hasFrontCamera()) {
               return;
            }
        }
        // For a cameraType other than 0 or 1 this returns false, so only those two values ever get
        // sizes loaded.
        if (!this.isCameraAvailable()) {
            return;
        }
		
		loadSizes();

		// Preferences are fetched only after the sizes load; an early return leaves the static
		// field as an earlier instance set it, or null.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		int pSizeCount = pictureSizes.size();
	}

	/** カメラからPictureSizeとPreviewSizeを取得する */
	private void loadSizes() {
		Camera mc = null;
		try {
			List<String> labels = new ArrayList<String>();
			labels.clear();
			// The list is created before the camera-count check, so with zero cameras pictureSizes
			// is empty rather than null and hasPictureSizes returns false.
			this.pictureSizes = new ArrayList<Camera.Size>();
			this.pictureSizes.clear();
			if( AppState.getCameraCount() == 0 ){
				return;
			}
			
			// Camera.open(int) exists only from Gingerbread on; older devices open the default
			// camera, and cameraType is ignored there.
			if( AppState.isSdkAtLeast(android.os.Build.VERSION_CODES.GINGERBREAD) ){
				mc = Camera.open( cameraType );
			}else{
				mc = Camera.open();
			}
			Camera.Parameters cameraParam = mc.getParameters();

			List<Camera.Size> pList = cameraParam.getSupportedPictureSizes();

            for (int i = 0; i < pList.size(); i++) {
                pictureSizes.add(pList.get(i));
            }

            if (pictureSizes.size() == 0) {
                if (pList.get(0).width < pList.get(pList.size() - 1).width) {
                    pictureSizes.add(pList.get(0));
                } else {
                    pictureSizes.add(pList.get(pList.size() - 1));
                }
            }

			// Built after pictureSizes is complete, one label per size, so three sizes give "0",
			// "1", "2".
			this.pictureSizeLabels = new ArrayList<String>();
			for (int i = 0; i < pictureSizes.size(); i++) {
				pictureSizeLabels.add(String.valueOf(i));
			}

			this.previewSizes = cameraParam.getSupportedPreviewSizes();

		} catch (Exception e) {
            String ex = e.getMessage();
		} finally {
			// The finally block releases the camera on every path, including the zero-camera
			// return, because the camera is needed only to read its parameters.
			if( mc != null ){
				mc.release();
			}
			mc = null;
		}
	}

    /**
     * Gives the preference key prefix, so the back camera's selection is read from
     * "BKSelectPictureSize" and the front camera's from "FRSelectPictureSize".
     */
    private String getPrefix()
	{
		if( this.cameraType == 0 ){
            return "BK";
		}else if( this.cameraType == 1 ) {
            return "FR";
        }else{
			return "";
		}
	}

    private boolean isCameraAvailable()
    {
        boolean result = false;

        try
        {
            if( this.cameraType == 0 ){
                result = AppState.hasBackCamera();
            }else if( this.cameraType == 1 ) {
                result = AppState.hasFrontCamera();
            }
        }catch( Exception e ){
            result = false;
        }

        return result;
    }

	/** サイズ情報を再取得する */
	public void reloadSizes() {
		try {
			this.loadSizes();
		} catch (Exception e) {
            String ex = e.getMessage();
		}
	}

	/** PictureSizeのうち最も大きいものを返す */
	public Camera.Size getLargestPictureSize() {

		// The largest size is found by pixel area. The first entry is always taken because
		// selectNumber starts at -1, and ties keep the earlier entry. For example, 640x480
		// (307200) against 1280x720 (921600) selects 1280x720.
		Camera.Size size = null;
		int selectNumber = -1;

		try{
			for( int i = 0 ; i < this.pictureSizes.size() ; i++){
				if( selectNumber < 0  || (long)(this.pictureSizes.get(i).height * this.pictureSizes.get(i).width) > (long)(this.pictureSizes.get(selectNumber).height * this.pictureSizes.get(selectNumber).width) ){
					selectNumber = i;
				}
			}
			size = this.pictureSizes.get(selectNumber);
		}catch( Exception e ){
			size = this.pictureSizes.get(0);
		}

		return size;
	}

	/** 最も大きいPictureSizeにプレビューの比率を最も近づけた時のPreviewSizeの高さを取得する */
	public int getPreviewHeight(){
		// Scans the preview sizes starting from whichever end of the list has the greater width.
		// It keeps the height of the size whose width/height ratio is nearest the largest
		// picture's ratio, and minRate starts at 100 as a ceiling. Only a strictly smaller
		// difference replaces the kept size, so ties keep the wider size found first. Example:
		// picture 4000x3000 (1.333) against previews 1920x1080 (1.778, difference 0.444) and
		// 1440x1080 (1.333, difference 0) returns 1080. It gives -1 when previewSizes is null or
		// empty.
		int selectNumber = -1;
		Double minRate = (double)100;
		try{
			Double pictureRate = (double)this.getLargestPictureSize().width / (double)this.getLargestPictureSize().height;
			if( this.previewSizes.get(0).width > this.previewSizes.get(this.previewSizes.size() -1).width ){
				for( int i = 0; i < this.previewSizes.size(); i++ ){
					Double previewRate = (double)this.previewSizes.get(i).width / (double)this.previewSizes.get(i).height;
					if( pictureRate == previewRate ){
						selectNumber = this.previewSizes.get(i).height;
						break;
					}else{
						if( minRate > Math.abs(pictureRate - previewRate) ){
							minRate = Math.abs(pictureRate - previewRate);
							selectNumber = this.previewSizes.get(i).height;
						}
					}
				}
			}else{
				for( int i = (this.previewSizes.size() - 1); i >= 0; i-- ){
					Double previewRate = (double)this.previewSizes.get(i).width / (double)this.previewSizes.get(i).height;
					if( pictureRate == previewRate ){
						selectNumber = this.previewSizes.get(i).height;
						break;
					}else{
						if( minRate > Math.abs(pictureRate - previewRate) ){
							minRate = Math.abs(pictureRate - previewRate);
							selectNumber = this.previewSizes.get(i).height;
						}
					}
				}
			}
		}catch( Exception e ){
			selectNumber = -1;
		}
		return selectNumber;
	}
	
	/** 最も大きいPictureSizeにプレビューの比率を最も近づけた時のPreviewSizeの幅を取得する */
	public int getPreviewWidth(){
		int selectNumber = -1;
		Double minRate = (double)100;
		try{
			Double pictureRate = (double)this.getLargestPictureSize().width / (double)this.getLargestPictureSize().height;
			if( this.previewSizes.get(0).width > this.previewSizes.get(this.previewSizes.size() -1).width ){
				for( int i = 0; i < this.previewSizes.size(); i++ ){
					Double previewRate = (double)this.previewSizes.get(i).width / (double)this.previewSizes.get(i).height;
					if( pictureRate == previewRate ){
						selectNumber = this.previewSizes.get(i).width;
						break;
					}else{
						if( minRate > Math.abs(pictureRate - previewRate) ){
							minRate = Math.abs(pictureRate - previewRate);
							selectNumber = this.previewSizes.get(i).width;
						}
					}
				}
			}else{
				for( int i = (this.previewSizes.size() - 1); i >= 0; i-- ){
					Double previewRate = (double)this.previewSizes.get(i).width / (double)this.previewSizes.get(i).height;
					if( pictureRate == previewRate ){
						selectNumber = this.previewSizes.get(i).width;
						break;
					}else{
						if( minRate > Math.abs(pictureRate - previewRate) ){
							minRate = Math.abs(pictureRate - previewRate);
							selectNumber = this.previewSizes.get(i).width;
						}
					}
				}
			}
		}catch( Exception e ){
			selectNumber = -1;
		}
		return selectNumber;
	}
	
	/** PictureSizeを識別する番号のリストを取得する */
	public List<String> getPictureSizeLabels(){
		return this.pictureSizeLabels;
	}

	/** PictureSizeのListを取得する */
	public List<String> getPictureSizeList() {
		// Entries follow pictureSizes order, so position i matches label "i".
		List<String> returnStrings = new ArrayList<String>();

		for (int i = 0; i < this.pictureSizes.size(); i++) {
			returnStrings.add(String.valueOf(this.pictureSizes.get(i).width)
					+ separator + this.pictureSizes.get(i).height);
		}

		return returnStrings;
	}

	/** PictureSizeのArrayを取得する */
	public String[] getPictureSizeArray(){
		List<String> pList = new ArrayList<String>();

		for (int i = 0; i < this.pictureSizes.size(); i++) {
			pList.add(String.valueOf(this.pictureSizes.get(i).width)
					+ separator + this.pictureSizes.get(i).height);
		}

		String[] pString = new String[pList.size()];
		for( int i = 0; i < this.pictureSizes.size(); i++){
			pString[i] = String.valueOf(this.pictureSizes.get(i).width)
					+ separator + this.pictureSizes.get(i).height;
		}
		return pString;
	}

	/** 選択されているPictureSizeを取得する。 */
	public Camera.Size getSelectedPictureSize() {
		Camera.Size returnSize = null;
		// The preference holds a string index into pictureSizes and defaults to "0". The parse
		// sits outside the try, so a non-numeric value throws NumberFormatException to the caller,
		// while an out-of-range index falls back to the first size.
		int selectNumber = Integer.parseInt(
                preferences.getString(getPrefix() + "SelectPictureSize", "0"));
		
		try {
			returnSize = this.pictureSizes.get(selectNumber);
		} catch (Exception e) {
			returnSize = this.pictureSizes.get(0);
		}

		return returnSize;
	}

	/** 選択されているPictureSizeの高さを取得する */
	public int getSelectedPictureHeight() {
		// Returns -1 whenever no selection resolves, including a parse failure or null lists.
		int height = -1;
		try {
			height = this.getSelectedPictureSize().height;
		} catch (Exception e) {
			String ex = e.getMessage();
			height = -1;
		}
		return height;
	}

	/** 選択されているPictureSizeの幅を取得する */
	public int getSelectedPictureWidth() {
		int width = -1;
		try {
			width = this.getSelectedPictureSize().width;
		} catch (Exception e) {
			String ex = e.getMessage();
			width = -1;
		}
		return width;
	}

    /** PictureSizeが取得できているならtrue
     * @return PictureSizeが取得できているか
     */
    public boolean hasPictureSizes() {
        // A null list raises NullPointerException here, which is caught, so a camera that was
        // never loaded reports false.
        try {
            if (pictureSizes.size() == 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
