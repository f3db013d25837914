/*
 * Stateless helpers for SHA-256 hashing, URL-safe Base64, AES-CBC encryption and random
 * identifiers. Text is turned into bytes as ISO-8859-1, so characters outside that set do not keep
 * their own bytes.
 */
package hr.ixrebex.eontv.eon

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Kriptografske primitive.
 */
object EonCrypto {

    private const val ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-"

    /**
     * The same flags are used to encode and decode, so values round-trip without line breaks or
     * '=' padding.
     */
    private const val B64 = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    private val LATIN1: Charset = Charsets.ISO_8859_1

    fun sha256HexUpper(s: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Each digest byte becomes two uppercase hex digits, giving 64 characters.
        return md.digest(s.toByteArray(LATIN1)).joinToString("") { "%02X".format(it) }
    }

    fun b64UrlEncode(b: ByteArray): String = Base64.encodeToString(b, B64)

    fun b64UrlDecode(s: String): ByteArray = Base64.decode(s, B64)

    fun aesCbcEncrypt(key: ByteArray, iv: ByteArray, plain: String): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The key must be a valid AES length and the IV 16 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(plain.toByteArray(LATIN1))
    }

    /**
     * 16 bytes matches the AES block size that CBC needs for its IV.
     */
    fun randomIv(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

    fun deviceSerial(): String {
        val r = SecureRandom()
        return buildString(21) {
            // Each of the 21 characters is drawn at random from the 63 symbols in ALNUM.
            repeat(21) { append(ALNUM[r.nextInt(ALNUM.length)]) }
        }
    }

    fun sessionUuid(): String = UUID.randomUUID().toString()
}
