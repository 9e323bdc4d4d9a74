package com.jj.arcade.utils

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts for the hall server with its RSA public key (PKCS#1 v1.5). A text longer than one
 * block is encrypted block by block, and the blocks are joined before Base64.
 */
object RSAEncrypt {
    private const val PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoYSxrq69uR7bRlhQqzhWCSIpuNuBZckfmgwr" +
        "TVs4PoF/KJY0JQ9EK4tM1ogG/U601Oc44xU5EOBIajeIKUT7oS2YRdJvNUCTuZ7s+n4WZWA8G/PNxfqq" +
        "owpUxdANmCHDGRyhY+4sJ9qtM2YGMtMY3YLkpeiLz7KtO7O1c1t5VT2sTI3XKnfStHQ/dcwAl68Kfd76" +
        "W3KZQQ0v9VbXU1OoQnsjKEvSQ3s/217uUOPBuCssGkeG0Z8SKfXuSBOSSqMAQwBlXyOyQt3ZPLjb03/O" +
        "O/fYn7qts9ndut1+6FHtc1X+2Pk8K7Ccdu7zfIzpqOT2wpE0By/TCTHJ2lMg5hWugwIDAQAB"

    @JvmStatic
    fun encrypt(text: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))) as RSAPublicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val blockSize = key.modulus.bitLength() / 8 - 11
        val data = text.toByteArray(Charsets.UTF_8)
        val out = ByteArrayOutputStream()
        for (start in data.indices step blockSize) {
            out.write(cipher.doFinal(data, start, minOf(blockSize, data.size - start)))
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
