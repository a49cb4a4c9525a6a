/*
 * Dialog showing an inflated layout with a progress bar picked by a type code made visible, plus
 * an optional message and title. The listener argument is accepted but never stored. Cancel
 * behavior comes from the two flags.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ProgressMessageDialog extends AlertDialog {

	private DialogInterface.OnClickListener	emptyClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 処理なし.
		}
	};

	public ProgressMessageDialog(Context context, ProgressDialogListener listener, int theme, String title, String message, boolean cancelable, int progressType) {
		// Same as the full constructor with canceling by touching outside turned off.
		this(context, listener, theme, title, message, cancelable, false, progressType);
	}

	public ProgressMessageDialog(Context context, ProgressDialogListener listener, int theme, String title, String message, boolean cancelable, boolean canceledonTouchOutside, int progressType) {
		super(context, theme);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// カスタマイズしたダイアログ用のレイアウトを取得
		View layout = layoutInflater.inflate(LayoutIds.progress_message_dialog, null);

		setView(layout);
		
		ProgressBar progressBar = (ProgressBar)layout.findViewById(getProgressBarId(progressType));
		// Only the chosen bar is made visible; the others keep the visibility set in the layout.
		progressBar.setVisibility(View.VISIBLE);
		
		// メッセージのセット
		TextView textView = (TextView)layout.findViewById(ViewIds.progress_message);
		// message and title must be non-null, since isEmpty is called on them; an empty message
		// keeps the layout's own text, and an empty title leaves no title set.
		if (!message.isEmpty())
			textView.setText(message);
		
		// タイトルの設定
		if (!title.isEmpty())
			setTitle(title);
		
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledonTouchOutside);
	}
	
    /**
     * Codes 11 to 16 map to their own bars, for example 13 to progress_bar_13, and any other code
     * such as 10 falls back to progress_bar_default.
     */
    private int getProgressBarId(int deviceId) {
    	
		int ret = ViewIds.progress_bar_default;
		
		switch (deviceId) {
		case 11:
			ret = ViewIds.progress_bar_11;
			break;
		case 12:
			ret = ViewIds.progress_bar_12;
			break;
		case 13:
			ret = ViewIds.progress_bar_13;
			break;
		case 14:
			ret = ViewIds.progress_bar_14;
			break;
		case 15:
			ret = ViewIds.progress_bar_15;
			break;
		case 16:
			ret = ViewIds.progress_bar_16;
			break;
		default:
			break;
		}
		
    	return ret;
    }	

	
	/**
	 * Declares no methods, so callers pass any implementation.
	 */
	public interface ProgressDialogListener {

	}

    /**
     * 画面状態の保存
     */
	@Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * 画面状態の復元
     */
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
