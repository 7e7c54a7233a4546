package annotations.converters

import java.io.InputStream
import javax.crypto.CipherInputStream

/**
 ** KEYED CONTENT FILES (PAGES, INDEXES)
 * Each file is keyed by the key and its own id (page or version id), so a file only opens with
 * the id it was written for.
 * **/
object StreamDecryptor {

    /** @param mode Cipher.ENCRYPT_MODE (1) or Cipher.DECRYPT_MODE (2) */
    fun decrypt(input: InputStream, mode: Int, key: String?, id: Long): InputStream =
        CipherInputStream(input, keyedCipher(mode, key, id, 0L))
}
