package jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore

import app.zennotro.SharedBytes

import java.io.ByteArrayOutputStream

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3

/**
 * Foot camera, opened by name from the foot menu: it asks the device's camera for a picture, hands
 * the shot to PicSaveActivity through SharedBytes and closes; a cancelled shot just closes.
 */
class TakePicCamera : BaseActivity3() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val shot = data?.extras?.get("data") as? Bitmap
        if (requestCode == 1 && resultCode == RESULT_OK && shot != null) {
            val jpeg = ByteArrayOutputStream()
            shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg)
            SharedBytes.bytes = jpeg.toByteArray()
            AppState.setCaptureFlag(true)
            startActivity(Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic.PicSaveActivity"))
        }
        finish()
    }
}
