/*
 * Third pairing step: shows three step images and starts PairStart4 when the start button is
 * pressed or when permission request 130 comes back granted. PairStart4 receives PAIRING_MODE
 * (default 10) and is launched with request code 10. A RESULT_OK from it is passed to this
 * screen's caller and this screen finishes. The images are set in onResume and cleared in onPause.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

/**
 * BLE - Paring step 3: Paring Start
 */
public class PairStart3 extends BaseActivity4 {
    private ImageView imageStep1;
    private ImageView imageStep2;
    private ImageView imageStep3;

    private int pairingMode;

    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        try
        {
            imageStep1      = (ImageView) findViewById(ViewIds.pairStepImage1);
            imageStep2      = (ImageView) findViewById(ViewIds.pairStepImage2);
            imageStep3      = (ImageView) findViewById(ViewIds.pairStepImage3);
            Bundle extras   = getIntent().getExtras();
            // Defaults to 10 when the extra is missing; if there are no extras at all, the
            // exception is swallowed and the mode stays 0.
            pairingMode     = extras.getInt("PAIRING_MODE", 10);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * 開始ボタンの選択
     *
     * @param view
     *            選択されたビュー
     */
    public void btnPairStart_Click(View view) {
	    try
        {
            startPairing();
        }
        catch (Exception e)  {  }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 10 is the PairStart4 launch; its RESULT_OK travels back up the chain of pairing
        // screens.
        if( (requestCode == 10) && (resultCode == Activity.RESULT_OK) )
        {
            this.setResult(Activity.RESULT_OK, data);
            finish();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(LayoutIds.pairingStep3);
            CreateInit();
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }
    /**
     * onPause
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // Releases the images while this screen is hidden; onResume sets them again.
        imageStep1.setImageBitmap( null );
        imageStep2.setImageBitmap( null );
        imageStep3.setImageBitmap( null );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (130 == requestCode) {
            try
            {
                // Pairing starts only when the first permission was granted; an empty or denied
                // result leaves the screen unchanged.
                if ((grantResults.length <= 0)
                        || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    return;
                }

                startPairing();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            imageStep1.setImageResource(DrawableIds.pairStep1 );
            imageStep2.setImageResource(DrawableIds.pairStep2 );
            imageStep3.setImageResource(DrawableIds.pairStep3 );

            Bundle extras       = getIntent().getExtras();
            // Reread on each resume, defaulting to 10, so startPairing always sends the current
            // intent's value.
            pairingMode         = getIntent().getIntExtra("PAIRING_MODE", 10);
        }
        catch (Exception e){ }
    }


    /**
     *ペアリング開始
     */
    public void startPairing()
    {
        try
        {
            // Request 10 ties this launch to the RESULT_OK handling in onActivityResult.
            Intent intent = new Intent( this  // PairingACTIVITY
                    , PairStart4.class);    // NEXT ACTIVITY
            intent.putExtra("PAIRING_MODE"
                    ,pairingMode);
            this.startActivityForResult(intent, 10);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }
}
