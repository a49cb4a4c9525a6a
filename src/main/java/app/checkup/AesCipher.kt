/*
 * Decrypts bytes with AES in CBC mode and PKCS5 padding from a raw key and IV, keeping no state.
 */
package app.checkup

import android.annotation.SuppressLint
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCipher {

    @SuppressLint("GetInstance")
    @JvmStatic
    fun decrypt(iv: ByteArray, key: ByteArray, textBytes: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        // A key that is not an AES size or an IV that is not 16 bytes fails here, before any data
        // is read.
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key, "AES"),
            IvParameterSpec(iv)
        )

        return cipher.doFinal(textBytes)
    }
}
