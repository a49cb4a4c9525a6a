package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

/**
 * BLE - Paring step 1: Paring Start. Opens the meter list (PairList) and hands its result, with
 * PAIRING_RET, back to the screen that started the pairing (request 10).
 */
public class PairStart extends BaseActivity4 {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pair_start);
        CreateInit();
    }

    /**
     * 開始ボタンの選択
     */
    public void btnPairStart_Click(View view)
    {
        Intent intent = new Intent();
        intent.setClassName(this, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.PairList");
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
