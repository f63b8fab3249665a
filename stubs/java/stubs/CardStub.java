package stubs;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stand-in for a MIFARE Classic 1K card (no card reader here): the tag service behind a Tag, so that
 * the real MifareClassic code of the app talks to it. 64 blocks of 16 bytes; AUTH with key B opens a
 * sector, READ and WRITE work inside the opened sector only. A card that leaves the field answers
 * "tag lost"; a read-only card refuses writes.
 */
public class CardStub extends INfcTag.Stub {
    public final byte[] uid;
    public final byte[] keyB;
    public final byte[][] blocks = new byte[64][16];
    /** Commands the card still answers before it leaves the field; -1: it stays. */
    public int leaveAfter = -1;
    /** Write-protected blocks: every WRITE fails. */
    public boolean readOnly;
    private int openSector = -1;

    public CardStub(String uidHex, String keyHex) {
        uid = hex(uidHex);
        keyB = hex(keyHex);
    }

    /** The card of a backend record: its uid, key and blocks 32-34 as the backend knows them. */
    public static CardStub of(com.google.gson.JsonObject card) {
        CardStub stub = new CardStub(card.get("uid").getAsString(), card.get("key").getAsString());
        String[] blocks = BackendStub.blocks(card);
        for (int i = 0; i < 3; i++) {
            stub.blocks[32 + i] = hex(blocks[i]);
        }
        return stub;
    }

    /** The Tag the NFC service hands the app: NfcA (SAK 0x08, 1K) and MifareClassic. */
    public Tag newTag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[] {0x04, 0x00});
        return new Tag(uid, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[] {nfcA, new Bundle()}, 1, 1L, this);
    }

    private boolean present() {
        if (leaveAfter == 0) {
            return false;
        }
        if (leaveAfter > 0) {
            leaveAfter--;
        }
        return true;
    }

    @Override public int connect(int handle, int tech) { openSector = -1; return leaveAfter == 0 ? -1 : 0; }
    @Override public int reconnect(int handle) { openSector = -1; return 0; }
    @Override public int[] getTechList(int handle) { return new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC}; }
    @Override public boolean isNdef(int handle) { return false; }
    @Override public boolean isPresent(int handle) { return leaveAfter != 0; }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        if (!present()) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        int command = data[0] & 0xFF;
        int block = data[1] & 0xFF;
        // Only AUTH with key B is understood: AUTH with key A (0x60) fails here, unlike a real
        // card, and the uid bytes are not checked.
        if (command == 0x61) {            // AUTH B: [0x61, block, uid(4), key(6)]
            boolean ok = Arrays.equals(Arrays.copyOfRange(data, 6, 12), keyB);
            openSector = ok ? block / 4 : -1;
            return new TransceiveResult(ok ? TransceiveResult.RESULT_SUCCESS : TransceiveResult.RESULT_FAILURE, ok ? new byte[0] : null);
        }
        boolean open = block / 4 == openSector;
        if (command == 0x30 && open) {    // READ: [0x30, block]
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, blocks[block].clone());
        }
        if (command == 0xA0 && open && !readOnly) {   // WRITE: [0xA0, block, 16 bytes]
            // A write to a sector trailer only stores bytes here, so keyB and access rights never
            // change, unlike a real card.
            blocks[block] = Arrays.copyOfRange(data, 2, 18);
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    public String block(int index) {
        StringBuilder s = new StringBuilder();
        for (byte b : blocks[index]) {
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Override public NdefMessage ndefRead(int handle) { return null; }
    @Override public int ndefWrite(int handle, NdefMessage msg) { return -1; }
    @Override public int ndefMakeReadOnly(int handle) { return -1; }
    @Override public boolean ndefIsWritable(int handle) { return false; }
    @Override public int formatNdef(int handle, byte[] key) { return -1; }
    @Override public Tag rediscover(int handle) { return newTag(); }
    @Override public int setTimeout(int technology, int timeout) { return 0; }
    @Override public int getTimeout(int technology) { return 0; }
    @Override public void resetTimeouts() { }
    @Override public boolean canMakeReadOnly(int ndefType) { return false; }
    @Override public int getMaxTransceiveLength(int technology) { return 253; }
    @Override public boolean getExtendedLengthApdusSupported() { return false; }
    @Override public boolean isTagUpToDate(long cookie) { return true; }
}
