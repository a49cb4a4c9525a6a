/*
 * Help screen for step entry. onCreate sets the layout and sizes the title to fit the display
 * width, then calls CreateInit. CreateInit picks one of three help texts: the tracker text when
 * AppState.isWalkMeterInstalled() is true, the external text when PrefActivityDisp is 1, and the
 * default text otherwise.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class WalkInputHelp extends BottomNavActivity2 {
    @Override
    protected void CreateInit() {
        // 親クラスの処理
        super.CreateInit();

        // 追加の処理
        if (AppState.isWalkMeterInstalled() == true) {	// アクティビティトラッカーあり
            ((TextView)findViewById(ViewIds.helpText)).setText(StringIds.helpTextTracker);
        } else {
            // Checked only when isWalkMeterInstalled() is false, so the installed case wins even
            // when this preference is 1.
            if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) {	// アクティビティトラッカーあり(外部ツール)
                ((TextView)findViewById(ViewIds.helpText)).setText(StringIds.helpTextExternal);
            } else {
                ((TextView)findViewById(ViewIds.helpText)).setText(StringIds.helpTextDefault);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.walkInputHelp);
        // タイトル
        TextView v;
        v = (TextView)findViewById(ViewIds.titleText);
        // AppState.fitTextSize receives the title text, the display width and the metrics, and the
        // size it returns is applied to the title view.
        v.setTextSize(AppState.fitTextSize(getText(StringIds.helpTitle).toString(), getDisplayWidth(), getMetrics()));

        CreateInit();
    }
}
