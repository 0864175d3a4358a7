/*
 * Encrypts and decrypts connection-settings text carried in QR codes and applies it to DMSettings.
 * encryptText and decryptText use AES with the shared keyQRConfiguration plus Base64, returning
 * null on any failure. getDecryptString turns that null or any error into one exception with a
 * user-facing message. getDecryptStringFromUri loads an image, scales it, decodes a QR code with
 * ZXing and decrypts its text. setConnectSettingsFromQrCode splits a settings string on ";",
 * stores the web path, login and password, and reports whether the auto-sync flag is set.
 */
package com.galnodex.datamobile.common.helpers

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.instruments.AlertInstruments
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Only companion members exist, so every call goes through the class itself.
 */
class QRSettingsHelper {
  companion object {
    /** Ключ AES для QR-кода настроек (заполнитель) */
    var keyQRConfiguration =
      byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    fun encryptText(mData: String): String? {
      try {
        // The key is read on each call, so reassigning keyQRConfiguration changes later results;
        // text must be decrypted with the same bytes it was encrypted with.
        val mSecretKey = SecretKeySpec(keyQRConfiguration, "AES")
        val mCipher = Cipher.getInstance("AES")
        mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey)
        // Base64.DEFAULT may insert line breaks; decryptText decodes with the same flags.
        return String(Base64.encode(mCipher.doFinal(mData.toByteArray(Charsets.UTF_8)), Base64.DEFAULT))
      } catch (e: Exception) {
        e.printStackTrace()
      }
      // Any failure, such as an unusable key, is printed and reported as null.
      return null
    }

    private fun decryptText(mEncryptedData: String?): String? {
      try {
        val mSecretKey = SecretKeySpec(keyQRConfiguration, "AES")
        val mCipher = Cipher.getInstance("AES")
        mCipher.init(Cipher.DECRYPT_MODE, mSecretKey)
        // Reverses encryptText: Base64 decoding first, then AES decryption.
        return String(mCipher.doFinal(Base64.decode(mEncryptedData, Base64.DEFAULT)))
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return null
    }

    /** Получить строку из зашифрованной */
    @Throws(Exception::class)
    fun getDecryptString(mEncryptString: String?): String {
      try {
        // A null result becomes an exception, so the single catch maps every failure to the same
        // message.
        return decryptText(mEncryptString) ?: throw NullPointerException()
      } catch (e: Exception) {
        e.printStackTrace()
        throw Exception("Не удалось прочитать штрихкод")
      }
    }

    /** Получить строку из файла с QR-кодом по URI файла */
    @Throws(Exception::class)
    fun getDecryptStringFromUri(mUri: Uri) : String {
      try {
        val bitmap = MediaStore.Images.Media.getBitmap(Core.getContext().getContentResolver(), mUri)
        // Scaled to a fixed 400x400 whatever the aspect ratio; a 1200x800 image is scaled by 1/3
        // horizontally and 0.5 vertically. The loaded bitmap may be recycled inside.
        val bMap = getResizedBitmap(bitmap!!,400,400)
        //read pixels
        val width = bMap.width
        val height = bMap.height
        // One int per pixel, read row by row with a stride equal to the width.
        val pixels = IntArray(width * height)
        bMap.getPixels(pixels,0,width,0,0,width,height)
        //decode to binary bitmap
        val source = RGBLuminanceSource(width,height,pixels)
        val bBitmap = BinaryBitmap(HybridBinarizer(source))

        //initiate qr code reader
        val multiFormatReader = QRCodeReader()
        // Throws if no QR code is found, which the catch below turns into the common message.
        val result = multiFormatReader.decode(bBitmap)
        return getDecryptString(result.text);
      } catch (e: Exception) {
        e.printStackTrace()
        throw Exception("Не удалось прочитать штрихкод")
      }
    }

    /** Трансформация изображения **/
    fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
      val width = bm.width
      val height = bm.height
      // For a width of 800 and newWidth 400, scaleWidth is 0.5.
      val scaleWidth = newWidth.toFloat() / width
      val scaleHeight = newHeight.toFloat() / height
      // CREATE A MATRIX FOR THE MANIPULATION
      val matrix = Matrix()
      // RESIZE THE BIT MAP
      matrix.postScale(scaleWidth, scaleHeight)

      // "RECREATE" THE NEW BITMAP
      val resizedBitmap = Bitmap.createBitmap(
        bm, 0, 0, width, height, matrix, false)
      // createBitmap can return the source itself, so it is recycled only when a new bitmap was
      // made; callers must not use bm afterwards.
      if (resizedBitmap !== bm) bm.recycle()
      return resizedBitmap
    }

    fun setConnectSettingsFromQrCode(barcode: String, fromSettings: Boolean = false): Boolean {
      var doAutoSyncDocsHeads = false;
      // The marker is matched case-insensitively anywhere in the string, not only in the first
      // field.
      val regex = Regex(pattern = "ConnectSettings", options = hashSetOf(RegexOption.IGNORE_CASE, ))
      if (regex.containsMatchIn(barcode)) {
        val arr = barcode.split(";")
        // Exactly five fields are expected, for example "ConnectSettings;p;u;w;1"; field 0 is
        // skipped by the loop.
        if (arr.size == 5) {
          for (i in 1..4) {
            if (i == 1) {
              DMSettings.WebPath = arr[i]
            } else if (i == 2) {
              DMSettings.WebLogin = arr[i];
            } else if (i == 3) {
              DMSettings.WebPass = arr[i]
            } else if (i == 4 && arr[i] == "1") {
              doAutoSyncDocsHeads = true;
            }
          }
          // Saved once, after all three values are assigned.
          DMSettings.saveDMSettings()
        } else {
          AlertInstruments.getInstance().showError("Не верный формат QR-кода настроек");
          // A wrong field count changes nothing and returns false.
          return false;
        }
        return doAutoSyncDocsHeads
      }

      // Text without the marker is ignored silently.
      return false
    }

  }
}
