/*
 * Encrypts and decrypts text with AES/CBC, building a new Cipher on each call.
 */
package com.example.qi.wan.game.qiwan_base.uitl

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding; key (32 chars) and IV (16 chars) are taken as ASCII; cipher text is Base64 without wraps.
 */
object ApiCrypter {
    private fun cipher(mode: Int, key: String, iv: String) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        // init throws if the IV is not 16 bytes or the key is not a valid AES length (16, 24 or 32
        // bytes).
        init(mode, SecretKeySpec(key.toByteArray(Charsets.US_ASCII), "AES"), IvParameterSpec(iv.toByteArray(Charsets.US_ASCII)))
    }

    /**
     * Plain text is encoded as UTF-8, and decrypt rebuilds it as UTF-8.
     */
    fun encrypt(plain: String, key: String, iv: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.toByteArray()), Base64.NO_WRAP)

    fun decrypt(data: String, key: String, iv: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP)))
}
