/*
 * Keeps a password hash, an encryption flag and an AES key in one private SharedPreferences file,
 * and uses them to check passwords and to encrypt or decrypt text. setEncryptionEnabled(true)
 * creates the key the first time it is needed. encryptText and decryptText then read that key back
 * from prefs on every call. While the flag is off, both text methods return their input unchanged,
 * so text written with the flag on comes back as Base64 ciphertext once it is off. Failures are
 * printed and turned into false or null instead of being thrown.
 */
package com.torrarel

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class SecurityManager(private val context: Context) {
    
    /**
     * All values live in this one file, so instances of this class in the same app read and write
     * the same state.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("security_prefs", Context.MODE_PRIVATE)
    
    companion object {
        private const val KEY_PASSWORD_HASH = "password_hash"
        private const val KEY_ENCRYPTION_ENABLED = "encryption_enabled"
        private const val KEY_SECRET_KEY = "secret_key"
        private const val ALGORITHM = "AES"
        private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    }
    
    /**
     * Overwrites any earlier hash; apply() writes to disk asynchronously, so true only means the
     * edit was queued.
     */
    fun setPassword(password: String): Boolean {
        return try {
            val hashedPassword = hashPassword(password)
            prefs.edit().putString(KEY_PASSWORD_HASH, hashedPassword).apply()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Compares hashes, not text: both sides go through hashPassword, so equal passwords give equal
     * strings; with no stored hash the result is false.
     */
    fun checkPassword(password: String): Boolean {
        val storedHash = prefs.getString(KEY_PASSWORD_HASH, null) ?: return false
        val inputHash = hashPassword(password)
        return storedHash == inputHash
    }
    
    fun isPasswordSet(): Boolean {
        return prefs.getString(KEY_PASSWORD_HASH, null) != null
    }
    
    fun removePassword(): Boolean {
        return try {
            prefs.edit().remove(KEY_PASSWORD_HASH).apply()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Stores the flag first, then makes a key only if none exists, so turning encryption off and
     * on again keeps the same key and earlier ciphertext stays readable.
     */
    fun setEncryptionEnabled(enabled: Boolean): Boolean {
        return try {
            prefs.edit().putBoolean(KEY_ENCRYPTION_ENABLED, enabled).apply()
            if (enabled && !isSecretKeySet()) {
                generateSecretKey()
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    fun isEncryptionEnabled(): Boolean {
        return prefs.getBoolean(KEY_ENCRYPTION_ENABLED, false)
    }
    
    /**
     * Returns the Base64 form of the AES output, or null when no key is stored or the cipher
     * fails; Kotlin's toByteArray uses UTF-8.
     */
    fun encryptText(text: String): String? {
        return try {
            if (!isEncryptionEnabled()) return text
            
            val secretKey = getSecretKey() ?: return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            
            val encryptedBytes = cipher.doFinal(text.toByteArray())
            Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Reverses encryptText: decodes the Base64, decrypts and builds a UTF-8 string; a missing key
     * or a failing cipher step yields null.
     */
    fun decryptText(encryptedText: String): String? {
        return try {
            if (!isEncryptionEnabled()) return encryptedText
            
            val secretKey = getSecretKey() ?: return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            
            val encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            String(decryptedBytes)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Base64.DEFAULT adds a trailing newline, so the 32 digest bytes become 44 characters plus
     * that newline; checkPassword compares these strings exactly as stored.
     */
    private fun hashPassword(password: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(password.toByteArray())
        return Base64.encodeToString(hashBytes, Base64.DEFAULT)
    }
    
    /**
     * A 256-bit key is 32 bytes, stored Base64-encoded; calling this again would replace the key,
     * which is why setEncryptionEnabled checks isSecretKeySet first.
     */
    private fun generateSecretKey(): Boolean {
        return try {
            val keyGen = KeyGenerator.getInstance(ALGORITHM)
            keyGen.init(256)
            val secretKey = keyGen.generateKey()
            
            val keyBytes = secretKey.encoded
            val keyString = Base64.encodeToString(keyBytes, Base64.DEFAULT)
            prefs.edit().putString(KEY_SECRET_KEY, keyString).apply()
            
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Rebuilds the key from its stored Base64 form; returns null when nothing is stored yet.
     */
    private fun getSecretKey(): SecretKey? {
        return try {
            val keyString = prefs.getString(KEY_SECRET_KEY, null) ?: return null
            val keyBytes = Base64.decode(keyString, Base64.DEFAULT)
            SecretKeySpec(keyBytes, ALGORITHM)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    private fun isSecretKeySet(): Boolean {
        return prefs.getString(KEY_SECRET_KEY, null) != null
    }
    
    /**
     * Reads all three values fresh from prefs each time it is called, so the map reflects the
     * state at that moment.
     */
    fun getSecurityStats(): Map<String, Any> {
        return mapOf(
            "passwordSet" to isPasswordSet(),
            "encryptionEnabled" to isEncryptionEnabled(),
            "secretKeySet" to isSecretKeySet()
        )
    }
}
