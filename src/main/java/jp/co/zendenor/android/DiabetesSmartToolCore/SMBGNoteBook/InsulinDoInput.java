/*
 * Shows a cancelable dialog listing the saved insulin-dose slots kept in five default
 * shared-preference keys, and returns the tapped row's position as the activity result. onCreate
 * builds and sizes the dialog and wires the back-key, cancel and button handlers, which all finish
 * with RESULT_OK. It then calls loadInsulinDoses to fill the list, and only afterwards measures
 * the adapter's rows to set the list height. loadInsulinDoses matches each slot entry's id against
 * the records from InsulinRecord2.loadAll and builds one SlotStore per non-empty slot.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.db.InsulinRecord2;
import device.FeatureFlags;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import app.modes.AppVariantChecker;

public class InsulinDoInput extends BaseActivity{
	
    // レイアウト構成要素．
    protected ListView listView;
    
	// ダイアログ．
	private Dialog dialog;
	
	// ダイアログ幅．
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * This cap is applied only in the small-screen branch; for example, a 1080-px display gives
	 * 1080 × 0.92 = 993, which is cut to 960.
	 */
	private final int maxDialogWidth = 960;
    /**
     * Displays up to this width use 92% of the width and displays up to the medium limit use 85%;
     * wider ones use 60%.
     */
    private final int smallScreenWidthLimit = 1080;
    private final int mediumScreenWidthLimit = 2000;

	/***
	 * nlgiinsuからデータを読み込む.
	 */
	private void loadInsulinDoses(){
		
		try {
		    InsulinRecord2 adapter = new InsulinRecord2();      
            ArrayList<InsulinRecord2> insuParam = new ArrayList<InsulinRecord2>();      
            adapter.loadAll(insuParam);

		    // Each key defaults to an empty string, so a missing preference becomes a slot that
		    // the loop below skips.
		    String nlgiinsu_01 = PreferenceManager.getDefaultSharedPreferences(InsulinDoInput.this).getString("PrefInsuDo01","");
		    String nlgiinsu_02 = PreferenceManager.getDefaultSharedPreferences(InsulinDoInput.this).getString("PrefInsuDo02","");
            String nlgiinsu_03 = PreferenceManager.getDefaultSharedPreferences(InsulinDoInput.this).getString("PrefInsuDo03","");
            String nlgiinsu_04 = PreferenceManager.getDefaultSharedPreferences(InsulinDoInput.this).getString("PrefInsuDo04","");
            String nlgiinsu_05 = PreferenceManager.getDefaultSharedPreferences(InsulinDoInput.this).getString("PrefInsuDo05","");
            String[] nlgiinsu = {nlgiinsu_01, nlgiinsu_02, nlgiinsu_03, nlgiinsu_04, nlgiinsu_05};
            ArrayList<SlotStore> insu_slots = new ArrayList<SlotStore>();
            SlotStore ss = null;
            InsulinRecord2 insuParamRec = null;
            // 各スロットの "ID:投与量" をカンマ区切りで解析．
            for (int count = 0; count < nlgiinsu.length; count++) {
                // Empty slots produce no row, so list positions count only the non-empty slots; if
                // slot 1 is empty, slot 2's row is position 0.
                if (!nlgiinsu[count].equals("")){
                    ss = new SlotStore();
                    // Each slot holds "id:amount" entries separated by commas. The -1 limit keeps
                    // trailing empty entries, so "1:2.0," yields an empty entry. An entry that
                    // fails to parse is skipped and the rest of the slot still loads.
                    String[] tempMult = nlgiinsu[count].split(",", -1);
                    for (int tempMulti = 0; tempMulti < tempMult.length; tempMulti++){
                        int ctrl_drug;
                        double conv_insu_amt;
                        try {
                            // An entry with no colon makes index 1 throw
                            // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                            // NumberFormatException; both are RuntimeExceptions, so the catch
                            // skips them.
                            ctrl_drug     = Integer.parseInt(tempMult[tempMulti].split(":", -1)[0]);
                            conv_insu_amt = Double.parseDouble(tempMult[tempMulti].split(":", -1)[1]);
                        } catch (RuntimeException e) {
                            // 不正なエントリは読み飛ばす．
                            continue;
                        }
                        
                        insuParamRec = null;
                        // This is a linear scan where the first record with a matching id wins; an
                        // id with no matching record leaves that entry out of the slot.
                        for (int k = 0; k < insuParam.size(); k++) {
                            if (insuParam.get(k).getRecordId() == ctrl_drug) {
                                insuParamRec = insuParam.get(k);
                                break;
                            }
                        }
                        if(insuParamRec!=null){
                            // The SlotStore index is the id minus one, so id 3 writes index 2, and
                            // a repeated id in one slot writes the same index again.
                            int idx = ctrl_drug-1;
                            ss.setPrimaryInt(idx,ctrl_drug);
                            ss.setSecondaryInt(idx,insuParamRec.getColor2());
                            ss.setText(idx,insuParamRec.getInsulinName());
                            ss.setDoubleValue(idx,conv_insu_amt);
						}
					}
					// The slot is added even if none of its entries matched a record, so it still
					// takes up a list row.
					insu_slots.add(ss);
				}
			}
			NoteListAdapter ad = null;
			// If anything above throws, the empty catch leaves listView with no adapter, and
			// onCreate then computes a list height of zero.
			ad = new NoteListAdapter(InsulinDoInput.this, insu_slots);
			// Set list.
			listView.setAdapter(ad);
		} catch (Exception e) {
		}
	}
	
	/***
	 * 画面生成時処理.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The no-title feature is requested before anything else, since Android requires window
		// features to be set before content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try {
			this.dialog = new Dialog(this, StyleRes.dialogStyle);
			this.dialog.setContentView(LayoutIds.insulinDoInputDialog);
			// ダイアログサイズ調整
            this.dialogWidth = getDisplayWidth();
            // For a 1440-px display the width becomes 1224 (85%), and for a 2560-px display it
            // becomes 1536 (60%).
            if (this.dialogWidth <= smallScreenWidthLimit) {
                this.dialogWidth = (int) (this.dialogWidth * 0.92f);
                if (this.dialogWidth > maxDialogWidth) {
                    this.dialogWidth = maxDialogWidth;
                }
            } else if (this.dialogWidth <= mediumScreenWidthLimit) {
                this.dialogWidth = (int) (getDisplayWidth() * 0.85f);
            } else {
                this.dialogWidth = (int) (getDisplayWidth() * 0.6f);
            }

            // Seventy percent of the display height is used only to cap the list height; the
            // dialog window itself keeps WRAP_CONTENT height.
            this.dialogHeight = (int) (getDisplayHeight() * 0.7f);

			this.dialog.getWindow().setLayout(this.dialogWidth, LayoutParams.WRAP_CONTENT);
			// キャンセル可能フラグＯＮ．
			this.dialog.setCancelable(true);
			
			// If either of these checks returns true, the title text is recolored.
			boolean faxMode = FeatureFlags.isEnabled();
			boolean greenBuild = AppVariantChecker.isOfficialBuild();

			// タイトルの文字色を変更．
			if (faxMode || greenBuild) {
				TextView text_title = (TextView) this.dialog.findViewById(ViewIds.textDialogTitle);
				// color.
				text_title.setTextColor(getResources().getColor(ColorIds.dialogTitleText));
			}

			// リスナー登録．
			DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){
				// キー押下処理．
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					// Only the Back key's ACTION_DOWN closes the screen; the listener returns
					// false for every key, so it never reports a key as consumed.
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
						//--- ダイアログキャンセル．
						InsulinDoInput.this.dialog.dismiss();
						// 処理後の画面はこの画面を呼び出した画面．
						setResult(RESULT_OK);
						InsulinDoInput.this.finish();
					}
					return false;
				}
			};
			this.dialog.setOnKeyListener(onKeyListener);
			
			// リスナー登録．
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener(){
				// キャンセル．
				public void onCancel(DialogInterface dialog){
					//--- ダイアログキャンセル．
					InsulinDoInput.this.dialog.dismiss();
					// 処理後の画面はこの画面を呼び出した画面．
					setResult(RESULT_OK);
					InsulinDoInput.this.finish();
				}
			};
			this.dialog.setOnCancelListener(onCancelListener);
			
			// キャンセルボタン.
			Button btn = (Button) this.dialog.findViewById(ViewIds.buttonDialogCancel);
			btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					InsulinDoInput.this.dialog.dismiss();
					// 処理後の画面はこの画面を呼び出した画面．
					setResult(RESULT_OK);
					InsulinDoInput.this.finish();
				}
			});
			
			// Create the list.
			listView = (ListView)this.dialog.findViewById(ViewIds.listInsulinDo);
			listView.setScrollingCacheEnabled(false);

			// リストリスナー.
			AdapterView.OnItemClickListener lstListener = new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					// The result code is the zero-based row position among the non-empty slots,
					// unlike the RESULT_OK (-1) used by the closing paths.
					InsulinDoInput.this.dialog.dismiss();
					//Return index.
					setResult(position);
					InsulinDoInput.this.finish();
				}
			};
			listView.setOnItemClickListener(lstListener);
			
			// インスリン投与量を読込み．
			loadInsulinDoses();
			
			// ListViewのadapterを取得
			ListAdapter la = listView.getAdapter();
			// 1. 現在の高さ...
			int totalHeight = 0;
			// 2. リストデータが存在する場合...
			if (la != null) {
				// Each row is built fresh and measured with UNSPECIFIED specs, so its natural
				// height is added up.
				for (int i = 0; i < la.getCount(); i++) {
					// 各項目のビューを生成
					View item = la.getView(i, null, listView);
					// 幅・高さ計算
					item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					// 既に算出した高さを加算
					totalHeight += item.getMeasuredHeight();
				}
				// 3. 各項目間の縦幅を追加
				if (la.getCount() > 0) {
				    // This adds (count − 1) × density pixels between rows; for example, 4 rows at
				    // density 2.0 add ceil(3 × 2.0) = 6 px.
				    totalHeight += (int)Math.ceil((la.getCount() - 1) * getMetrics().density);
				}
			}
			// Lists taller than 70% of the display are clamped to that height and scroll.
			if(totalHeight > dialogHeight){
			    totalHeight = dialogHeight;
			}
			// リストビューにサイズを設定．
			listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, totalHeight));

			// ダイアログ表示．
			this.dialog.show();
		}
		catch (Exception e)
		{
			// Any failure during setup closes the screen with RESULT_OK, the same as a cancel.
			InsulinDoInput.this.dialog.dismiss();
			// 処理後の画面はこの画面を呼び出した画面．
			setResult(RESULT_OK);
			InsulinDoInput.this.finish();
		}
	}
	
}//end-of-class
