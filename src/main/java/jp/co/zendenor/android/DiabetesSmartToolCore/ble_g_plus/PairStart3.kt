/*
 * Shows one step of a pairing walkthrough for the device mode given in the integer PAIRING_MODE
 * extra. Once a location-permission check lets pairing go on, it forwards that mode to PairStart4.
 * onCreate inflates the layout, and CreateInit binds the views and chooses which device panel and
 * texts are visible. onResume reloads the step images that onPause clears, so the bitmaps are held
 * only while the screen is in front. Pairing continues from either the button or a granted result
 * for permission request 130. An OK result for request 10 or 11 is passed up to this screen's
 * caller before it finishes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class PairStart3  : BaseActivity4() {

    /**
     * Read from the PAIRING_MODE extra, with 16 as the default when the key is absent. Both
     * CreateInit and onResume set it, and startPairStart4 forwards it unchanged.
     */
    private var pairingMode = 0

    /**
     * One panel per mode; each branch of CreateInit makes exactly one of these four visible and
     * sets the other three to GONE.
     */
    private lateinit var layoutGBlack: LinearLayout
    private lateinit var layoutGlutest: LinearLayout
    private lateinit var layoutSonyx: LinearLayout
    private lateinit var layoutGPlus: LinearLayout

    /**
     * Step pictures that onResume loads and onPause clears.
     */
    private lateinit var imageInfo04: ImageView
    private lateinit var imageInfo05: ImageView
    private lateinit var imageInfo06: ImageView
    private lateinit var imageInfo07: ImageView
    private lateinit var imageInfo12: ImageView
    private lateinit var imageInfo13: ImageView

    private lateinit var textInfo07: TextView
    private lateinit var textInfo12: TextView
    /**
     * Made visible only in the mode-16 branch; for other modes it keeps whatever visibility the
     * layout gives it.
     */
    private lateinit var textInfo87: TextView

    /**
     * Must run after setContentView, because every lookup searches the inflated pairstart03
     * layout. Each cast throws if an id names a different widget type.
     */
    override fun CreateInit() {

        super.CreateInit()

        try{

            layoutGBlack = findViewById<View>(ViewIds.layoutPairG) as LinearLayout
            layoutGlutest = findViewById<View>(ViewIds.layoutPairSonynw) as LinearLayout
            layoutSonyx= findViewById<View>(ViewIds.layoutPairOff) as LinearLayout
            layoutGPlus  = findViewById<View>(ViewIds.layoutPairGplus) as LinearLayout
            textInfo07  =  findViewById<View>(ViewIds.tvI07) as TextView
            textInfo12  =  findViewById<View>(ViewIds.tvI12) as TextView
            imageInfo04 = findViewById<View>(ViewIds.imageI04) as ImageView
            imageInfo05 = findViewById<View>(ViewIds.imageI05) as ImageView
            imageInfo06 = findViewById<View>(ViewIds.imageI06) as ImageView
            imageInfo07 = findViewById<View>(ViewIds.imageI07) as ImageView
            imageInfo12 = findViewById<View>(ViewIds.imageI12) as ImageView
            imageInfo13 = findViewById<View>(ViewIds.imageI13) as ImageView
            textInfo87  =  findViewById<View>(ViewIds.tvI87) as TextView

            // A missing extras bundle throws here, and the catch then skips all of the
            // mode-specific setup below.
            val bundle = intent.extras!!
            pairingMode = bundle.getInt("PAIRING_MODE", 16)

            val textRsuid: Int

            // Modes 16, 10 and 12 each have their own branch. Any other value, for example 0 or
            // 11, falls through to the last branch.
            if( pairingMode == 16) { // G plus

                layoutGBlack.visibility = View.GONE
                layoutSonyx.visibility = View.GONE
                layoutGlutest.visibility = View.GONE
                layoutGPlus.visibility = View.VISIBLE
                textInfo07.visibility = View.GONE
                textInfo87.visibility = View.VISIBLE
                textInfo07.setText(StringIds.strErrorInfo15ShowGplus)
                textRsuid = StringIds.strInfo16LightLedShowGplus
            }else if( pairingMode == 10) { // GBlack

                layoutGBlack.visibility = View.VISIBLE
                layoutSonyx.visibility = View.GONE
                layoutGlutest.visibility = View.GONE
                layoutGPlus.visibility = View.GONE
                textInfo07.setText(StringIds.strErrorInfo15ShowGBlack)
                textRsuid = StringIds.strInfo16LightLedShowGBlack
            }else if( pairingMode == 12) { // Sonyx

                layoutGBlack.visibility = View.GONE
                layoutSonyx.visibility = View.VISIBLE
                layoutGlutest.visibility = View.GONE
                layoutGPlus.visibility = View.GONE
                textInfo07.setText(StringIds.strErrorInfo15ShowSonyx)
                textRsuid = StringIds.strInfo16LightLedShowSonyx
            } else { // GLUTEST

                layoutGBlack.visibility = View.GONE
                layoutSonyx.visibility = View.GONE
                layoutGlutest.visibility = View.VISIBLE
                layoutGPlus.visibility = View.GONE
                textInfo07.setText(StringIds.strErrorInfo15ShowGlutest)
                textRsuid = StringIds.strInfo16LightLedShowGlutest
            }
            // Every branch assigns textRsuid, so the LED hint is set once here for all modes. For
            // example, mode 12 shows the Sonyx variant.
            textInfo12.setText(textRsuid)

        } catch (ex: Exception) {
            ex.message
        }
    }
    /**
     * The clicked view is not read. Any permission-check result other than 1 or 2 leaves the user
     * on this screen with nothing started.
     */
    fun btnPairStart_Click(v: View?) {
        try {
            // Pairing only continues when the check reports 1 or 2
            val locationService = AppState.checkLocationPermission(this)
            if (locationService != 1 && locationService != 2) {
                return
            }
            startPairStart4()
        } catch (ex: Exception) {
        }
    }

    /**
     * A successful result for request 10 or 11 is copied into this activity's own result, and the
     * screen closes. An OK coming back from PairStart4 therefore unwinds to whoever started this
     * screen, carrying the same data. Other codes and cancelled results go to the base class, and
     * the screen stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((requestCode == 10 && resultCode == Activity.RESULT_OK)
            || (requestCode == 11 && resultCode == Activity.RESULT_OK)
        ) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(LayoutIds.pairstart03)
            CreateInit()

        } catch (ex: Exception) {
            ex.message
        }
    }


    /**
     * Drops the six bitmaps to free image memory while the screen is hidden. onResume sets them
     * again, so the two methods must stay in step.
     */
    override fun onPause() {
        super.onPause()
        imageInfo04.setImageBitmap(null)
        imageInfo05.setImageBitmap(null)
        imageInfo06.setImageBitmap(null)
        imageInfo07.setImageBitmap(null)
        imageInfo12.setImageBitmap(null)
        imageInfo13.setImageBitmap(null)
    }

    /**
     * Only request code 130 is handled. An empty grantResults array, which Android delivers when
     * the request is interrupted, returns without action. Pairing continues to PairStart4 only
     * when the first permission is granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (130 == requestCode) {
            try {
                if (grantResults.size == 0) {
                    return
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPairStart4()
                }
            } catch (ex: Exception) {
                ex.message
            }
        }
    }

    /**
     * Reloads all six images each time the screen returns, because onPause blanked them. The mode
     * is re-read from the intent to choose the last two images.
     */
    override fun onResume() {
        super.onResume()
        try {

            imageInfo04.setImageResource(DrawableIds.pairi04)
            imageInfo05.setImageResource(DrawableIds.pairi05)
            imageInfo06.setImageResource(DrawableIds.pairi06)
            imageInfo07.setImageResource(DrawableIds.pairi07)

            val bundle = intent.extras
            pairingMode = bundle!!.getInt("PAIRING_MODE", 16)
            // Modes 16 and 10 share one pair of images, while mode 12 and every other value each
            // get their own.
            if( pairingMode == 16) { // G plus

                imageInfo12.setImageResource(DrawableIds.pairi12g_plus)
                imageInfo13.setImageResource(DrawableIds.pairi13g_plus)
            }else if( pairingMode == 10) { // GBlack

                imageInfo12.setImageResource(DrawableIds.pairi12g_plus)
                imageInfo13.setImageResource(DrawableIds.pairi13g_plus)
            }else if( pairingMode == 12) { // Sonyx

                imageInfo12.setImageResource(DrawableIds.pairi12sonyx)
                imageInfo13.setImageResource(DrawableIds.pairi13sonyx)
            } else { // GLUTEST

                imageInfo12.setImageResource(DrawableIds.pairi12glutest)
                imageInfo13.setImageResource(DrawableIds.pairi13glutest)
            }
        } catch (ignore: Exception) {

        }
    }

    /**
     * Request code 10 is the value onActivityResult matches, so changing it here requires changing
     * it there as well.
     */
    fun startPairStart4() {

        try {
            val intent = Intent(this, PairStart4::class.java)
            intent.putExtra("PAIRING_MODE", pairingMode)
            startActivityForResult(intent, 10)

        } catch (ex: Exception) {
            ex.message
        }
    }
}
