package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4

/**
 * First step of pairing the wrist band, started by SettingMain (request code 10) when the i6HRC
 * walk meter is chosen: it tells how to ready the band, opens PairList, and hands PairList's
 * result (I6HRC_PAIRING_* extras) back to its caller.
 */
class PairStart3 : BaseActivity4() {

    private var pairingMode = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.i6hrc_pairstart03)
        CreateInit()
        // PairList reads PAIRING_MODE from its extras and defaults to 10, as here.
        pairingMode = intent.getIntExtra("PAIRING_MODE", 10)
    }

    fun btnPairStart_Click(v: View?) {
        val intent = Intent(this, PairList::class.java)
        intent.putExtra("PAIRING_MODE", pairingMode)
        startActivityForResult(intent, 10)
    }

    fun BtnBack_Click(v: View?) {
        finish()
    }

    /**
     * A device chosen in PairList (request 10, RESULT_OK) closes this screen with the same data;
     * a cancelled list leaves this screen open for another try.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
