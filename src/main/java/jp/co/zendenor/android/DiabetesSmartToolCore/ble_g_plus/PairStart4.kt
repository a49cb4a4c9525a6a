/*
 * Shows the next pairing step for the mode passed in PAIRING_MODE, then opens PairList with the
 * same mode. onCreate inflates the layout and CreateInit binds the views. onResume reads the mode
 * and fills in that mode's texts and pictures, and onPause clears three of the images. An OK
 * result for request 10 or 11 is handed back to the caller; when PairStart3 started this screen
 * with request 10, it then finishes as well.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.PairList

class PairStart4 : BaseActivity4() {

    /**
     * Stays 0 until onResume reads the extra, which defaults to 16. The button forwards whatever
     * value the field holds when it is pressed.
     */
    private var pairingMode = 0

    private lateinit var imageInfo004: ImageView
    private lateinit var imageInfo005: ImageView
    private lateinit var imageInfo006: ImageView
    private lateinit var imageInfo006Line: ImageView
    private lateinit var textInfo003: TextView
    private lateinit var textInfo004: TextView
    private lateinit var textInfo005: TextView
    private lateinit var textInfo006: TextView

    /**
     * Binds views only. All mode-specific content is set in onResume, so it is refreshed every
     * time the screen comes back.
     */
    override fun CreateInit() {

        try {
            super.CreateInit()

            imageInfo004 = findViewById<View>(ViewIds.imagePair4I04) as ImageView
            imageInfo005 = findViewById<View>(ViewIds.imagePair4I05) as ImageView
            imageInfo006 = findViewById<View>(ViewIds.imagePair4I06) as ImageView
            imageInfo006Line  = findViewById<View>(ViewIds.imageI06Line) as ImageView
            textInfo003  =  findViewById<View>(ViewIds.tvI03) as TextView
            textInfo004  =  findViewById<View>(ViewIds.tvI04) as TextView
            textInfo005  =  findViewById<View>(ViewIds.tvI05) as TextView
            textInfo006 = findViewById<View>(ViewIds.tvI06) as TextView
        } catch (ex: Exception) {
            ex.message

        }
    }

    /**
     * Every branch opens PairList with the current mode under request code 10, so each mode
     * reaches the same screen. The OK result is then handled by onActivityResult.
     */
    fun btnPairStart_Click(v: View?) {
        try {
            if( pairingMode == 12) {

                val intent = Intent(this, PairList::class.java)
                intent.putExtra("PAIRING_MODE",pairingMode)
                startActivityForResult(intent, 10)

            }else if(pairingMode == 16){

                val intent = Intent(this, PairList::class.java)
                intent.putExtra("PAIRING_MODE",pairingMode)
                startActivityForResult(intent, 10)

            } else{
                val intent = Intent(this, PairList::class.java)
                intent.putExtra("PAIRING_MODE",pairingMode)
                startActivityForResult(intent, 10)
            }

        } catch (ex: Exception) {
            ex.message

        }
    }

    /**
     * An OK for request 10 or 11 becomes this screen's own result, and the screen finishes.
     * Anything else goes to the base class and the screen stays open.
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
            setContentView(LayoutIds.pairstart04)
            CreateInit()
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Clears the three step pictures while hidden. onResume sets 004 and 005 again, and sets 006
     * only for modes other than 16 and 12, where it stays hidden.
     */
    override fun onPause() {
        super.onPause()

        imageInfo004.setImageBitmap(null);
        imageInfo005.setImageBitmap(null);
        imageInfo006.setImageBitmap(null);

    }
    override fun onResume() {
        super.onResume()
        try {
            val bundle = intent.extras
            // For mode 16 or 12, steps 3 to 5 use the GampII strings, and the step-six text,
            // divider line and picture are hidden. For mode 10 or any other value, step six stays
            // shown and only the step-4 text is replaced.
            pairingMode = bundle!!.getInt("PAIRING_MODE", 16)
            if( pairingMode == 16) { // G plus

                textInfo003.setText(StringIds.strInfo03GampII)
                textInfo004.setText(StringIds.strInfo04GampII)
                textInfo005.setText(StringIds.strInfo05GampII)

                imageInfo004.setImageResource(DrawableIds.pairi04g_plus)
                imageInfo005.setImageResource(DrawableIds.pairi05g_plus)
                textInfo006.setVisibility(View.GONE)
                imageInfo006Line.setVisibility(View.GONE)
                imageInfo006.setVisibility(View.GONE)
            }else if(pairingMode == 10){ // GBlack

                textInfo004.setText(StringIds.strInfo04GBlack)
                imageInfo004.setImageResource(DrawableIds.pairi04gblack)
                imageInfo005.setImageResource(DrawableIds.pairi05gblack)
                imageInfo006.setImageResource(DrawableIds.pairi06gblack)

            }else if(pairingMode == 12){ // Sonyx

                textInfo003.setText(StringIds.strInfo03GampII)
                textInfo004.setText(StringIds.strInfo04GampII)
                textInfo005.setText(StringIds.strInfo05GampII)

                imageInfo004.setImageResource(DrawableIds.pairi04sonyx)
                imageInfo005.setImageResource(DrawableIds.pairi05sonyx)
                textInfo006.setVisibility(View.GONE)
                imageInfo006Line.setVisibility(View.GONE)
                imageInfo006.setVisibility(View.GONE)
            } else{ // GLUTEST

                textInfo004.setText(StringIds.strInfo04Glutest)
                imageInfo004.setImageResource(DrawableIds.pairi04glutest)
                imageInfo005.setImageResource(DrawableIds.pairi05glutest)
                imageInfo006.setImageResource(DrawableIds.pairi06glutest)
            }

        } catch (ignore: Exception) { }
    }
}
