/*
 * Builds the AES counter-mode cipher behind both stream objects. StreamWrapper passes nonce 0 and
 * a byte offset, and StreamDecryptor passes its id as the nonce with offset 0. Either way, reading
 * the returned CipherInputStream applies the cipher as the bytes flow.
 */
package annotations.converters

import java.io.InputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 ** KEYED STREAM LAYER
 * AES in counter mode, keyed by the SHA-256 of the key text. The counter block is the nonce (8
 * bytes) followed by the block number (8 bytes), so any byte position can be keyed directly.
 * **/
object StreamWrapper {

    /**
     * @param mode Cipher.ENCRYPT_MODE (1) or Cipher.DECRYPT_MODE (2)
     * @param offset position of the first byte of input within the keyed stream
     */
    fun wrap(input: InputStream, mode: Int, key: String?, offset: Long): InputStream =
        CipherInputStream(input, keyedCipher(mode, key, 0L, offset))
}

internal fun keyedCipher(mode: Int, key: String?, nonce: Long, offset: Long): Cipher {
    requireNotNull(key) { "no key for the keyed stream" }
    val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
    // The counter's block number is offset / 16, and the remainder is skipped below. For offset 37
    // the counter starts at block 2 and 5 key-stream bytes are discarded, so the first input byte
    // meets key-stream byte 37.
    val counter = ByteBuffer.allocate(16).putLong(nonce).putLong(offset / 16).array()
    val cipher = Cipher.getInstance("AES/CTR/NoPadding")
    cipher.init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(counter))
    // Moves the key stream to the byte within the first block
    cipher.update(ByteArray((offset % 16).toInt()))
    return cipher
}
