/*
 * Encrypts and decrypts strings with one AES-256 key, created on first use and kept Base64-encoded
 * in EncryptedSharedPreferences so it survives restarts. init must run before either conversion,
 * because secretKey is lateinit and an earlier call throws. Ciphertext travels as text: the IV as
 * signed decimal bytes joined by "|", then the marker VALUE===, then Base64 of the CBC output.
 */
package ihre.apotheken.ia_lib.services

import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import ihre.apotheken.ia_lib.IaModule
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object IaEncryptionService {
    private lateinit var encryptedSharedPreferences: SharedPreferences
    private lateinit var secretKey: SecretKey

    fun init() {
        // Makes init idempotent: once the preferences exist, later calls keep the key already
        // loaded.
        if (!::encryptedSharedPreferences.isInitialized) {
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

            encryptedSharedPreferences = EncryptedSharedPreferences.create(
                "ia_lib_secret_shared_prefs",

                masterKey,

                IaModule.appContext,

                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,

                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

            val secretKeyString = encryptedSharedPreferences.getString("ENCR_KEY", null)
            // No stored key means first run, so a random 256-bit key is generated and saved;
            // apply() writes it asynchronously.
            if (null == secretKeyString) {
                val keyGen = KeyGenerator.getInstance("AES")
                keyGen.init(256)

                secretKey = keyGen.generateKey()

                encryptedSharedPreferences.edit()
                    .putString(
                        "ENCR_KEY",
                        Base64.encodeToString(
                            /* input = */ secretKey.encoded,

                            /* flags = */ Base64.DEFAULT
                        )
                    )
                    .apply()
            } else {
                secretKey = SecretKeySpec(
                    Base64.decode(
                        /* str = */ secretKeyString,

                        /* flags = */ Base64.DEFAULT
                    ),

                    "AES"
                )
            }
        }
    }

    fun encryptString(value: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv = ByteArray(16)
        // A fresh random IV on every call makes equal plaintexts encrypt to different outputs.
        SecureRandom().nextBytes(iv)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            secretKey,
            IvParameterSpec(iv)
        )
        val encryptedBytes = cipher.doFinal(value.toByteArray())

        var ivStr = ""
        // Bytes are signed, so an IV starting 12, 0xFD is written as "12|-3|..." with 16 values
        // and 15 separators.
        iv.forEachIndexed { index, byte ->
            ivStr += byte.toInt()
            ivStr += if (index != 15) "|" else ""
        }

        return ivStr + "VALUE===" + Base64.encodeToString(
            /* input = */ encryptedBytes,
            /* flags = */ Base64.NO_WRAP
        )
    }

    fun decryptString(value: String): String {
        val splitted = value.split("VALUE===")

        val iv = ByteArray(16)
        // Reverses the IV text: "-3" parses to the Int -3, and toByte restores the byte 0xFD.
        splitted[0].split("|").map { it.toInt() }.forEachIndexed { index, byte ->
            iv[index] = byte.toByte()
        }

        val encrypted = splitted[1]

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKey,
            IvParameterSpec(iv)
        )

        // Kotlin's String(ByteArray) decodes UTF-8, matching toByteArray in encryptString.
        return String(
            cipher.doFinal(
                Base64.decode(encrypted, Base64.NO_WRAP)
            )
        )
    }
}
