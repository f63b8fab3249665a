package ru.torbetor.mobtk

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.MifareClassic
import android.util.Base64
import java.io.IOException

/**
 * Card access: the transport data sits in blocks 32-34 of sector 8, behind key B. Block reads and
 * writes answer the block as hex, or "tag_lost", "IOe" or "not_auth" when they fail.
 */
object MifareUtils {
    /**
     * Sector 8 starts at block 32 (8 × 4 blocks), so block indexes 0-2 name blocks 32-34.
     */
    private const val SECTOR = 8

    /** The UID as upper-case hex, the form the backend knows the card by. */
    fun getUid(tag: Tag): String = bytesToHex(tag.id)

    /** The backend sends key B as Base64 of its six bytes; this gives it as hex. */
    fun decodeKey(keyB: String): String = bytesToHex(Base64.decode(keyB, Base64.NO_WRAP))

    /**
     * Expects pairs of hex digits. An odd trailing digit is dropped, and a non-hex pair throws
     * NumberFormatException.
     */
    fun hexToBytes(hex: String): ByteArray =
        ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /**
     * %02X formats a byte in its own width, so -96 gives "A0", not a sign and a longer number.
     */
    fun bytesToHex(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }

    /** Block 32 + [index], read with the backend's [keyB]. */
    fun readBlock(tag: Tag, index: Int, keyB: String): String =
        inSector(tag, keyB) { bytesToHex(it.readBlock(it.sectorToBlock(SECTOR) + index)) }

    /** Writes [hex] (16 bytes) to block 32 + [index]; answers what was written, or the failure. */
    fun writeBlock(tag: Tag, index: Int, keyB: String, hex: String): String =
        inSector(tag, keyB) { it.writeBlock(it.sectorToBlock(SECTOR) + index, hexToBytes(hex)); hex }

    /**
     * Every path ends in close, whatever action does or throws. A failing close is dropped so it
     * cannot replace the answer.
     */
    private fun inSector(tag: Tag, keyB: String, action: (MifareClassic) -> String): String {
        // Null when the tag is not Mifare Classic or the phone cannot handle it.
        val card = MifareClassic.get(tag) ?: return "IOe"
        // TagLostException is an IOException, so it must stay caught before IOException or it
        // would report "IOe".
        return try {
            card.connect()
            if (card.authenticateSectorWithKeyB(SECTOR, hexToBytes(decodeKey(keyB)))) action(card) else "not_auth"
        } catch (e: TagLostException) {
            "tag_lost"
        } catch (e: IOException) {
            "IOe"
        } finally {
            try { card.close() } catch (e: IOException) { }
        }
    }
}
