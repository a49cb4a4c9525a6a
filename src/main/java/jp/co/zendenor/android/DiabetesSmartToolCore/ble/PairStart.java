package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import FeatureGateOne.ConnectivityChecker;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

/**
 * BLE - Paring step 1: Paring Start. The user chooses the meter's type; each button names in its
 * tag the first help screen of that family and the PAIRING_MODE it passes on (GT-1830 10,
 * Glutest Neo Alpha 11, G plus 16, BT option 18, GT-7510), which leads to the meter list.
 * The result, with PAIRING_RET, goes back to the screen that started the pairing (request 10).
 */
public class PairStart extends BaseActivity4 {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pair_start);
        CreateInit();
        // PairList routes G plus and BT option meters to their own pairing screens only in these editions
        if (!ConnectivityChecker.isAvailable() && !PackageChecker.isTrustedBuild()) {
            View buttons = (View) findViewById(ViewIds.btnPairStart).getParent();
            buttons.findViewWithTag("ble_g_plus.PairStart3/16").setVisibility(View.GONE);
            buttons.findViewWithTag("ble_bt_option.PairStart3/18").setVisibility(View.GONE);
        }
    }

    /**
     * 開始ボタンの選択
     */
    public void btnPairStart_Click(View view)
    {
        String[] type = String.valueOf(view.getTag()).split("/");
        Intent intent = new Intent();
        intent.setClassName(this, "jp.co.zendenor.android.DiabetesSmartToolCore." + type[0]);
        intent.putExtra("PAIRING_MODE", Integer.parseInt(type[1]));
        try
        {
            startActivityForResult(intent, 10);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On OK the result is passed on and this step finishes, as each screen of the chain does.
        if ((requestCode == 10) && (resultCode == Activity.RESULT_OK))
        {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
