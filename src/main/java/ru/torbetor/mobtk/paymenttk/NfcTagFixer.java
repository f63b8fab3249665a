/*
 * Rewrites an Android NFC Tag by round-tripping it through a Parcel. The SAK gathered from all
 * NfcA extras ends up on the first NfcA entry, and MifareClassic gets an extras bundle when it has
 * none. The tag is written to a parcel, each field is read back into locals, and the extras array
 * is edited. Only if something changed are the fields written to a fresh parcel, in the same
 * order, and turned back into a Tag. The read and write sequences must mirror each other field for
 * field, including the long that exists only on Android 14 and later.
 */
package ru.torbetor.mobtk.paymenttk;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class NfcTagFixer {
    // Copies the SAK collected from all NfcA extras onto the first NfcA entry and gives
    // MifareClassic the NfcA extras when it has none, then rebuilds the tag from a parcel.
    public static Tag normalizeTag(Tag tag) {
        Parcel outParcel;
        // A null tag returns null before any parcel is obtained.
        if (tag == null) {
            return null;
        }
        String[] techList = tag.getTechList();
        Parcel inParcel = Parcel.obtain();
        tag.writeToParcel(inParcel, 0);
        inParcel.setDataPosition(0);
        // The fields are read back in the order Tag wrote them: id length, id bytes, tech count,
        // tech ids, extras, handle, cookie (Android 14 and later), binder flag.
        int idLength = inParcel.readInt();
        int index = 0;
        byte[] id = new byte[0];
        // A negative length leaves id as the empty array, so a rebuilt tag is written with an id
        // of length 0.
        if (idLength >= 0) {
            byte[] idBuffer = new byte[idLength];
            inParcel.readByteArray(idBuffer);
            id = idBuffer;
        }
        int techCount = inParcel.readInt();
        int[] techs = new int[techCount];
        inParcel.readIntArray(techs);
        Bundle[] techExtras = inParcel.createTypedArray(Bundle.CREATOR);
        int handle = inParcel.readInt();
        // The cookie is only in the parcel from UPSIDE_DOWN_CAKE on; reading it on older versions
        // would shift every later field by eight bytes.
        long cookie = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? inParcel.readLong() : 0;
        int binderFlag = inParcel.readInt();
        IBinder binder = null;
        // The binder follows only when the flag is 0; the write side repeats this same test.
        if (!(binderFlag != 0)) {
            binder = inParcel.readStrongBinder();
        }
        // Recycled here because every field now lives in locals; the bundles in techExtras stay
        // usable and are edited below.
        inParcel.recycle();
        int length = techList.length;
        int nfcAIndex = -1;
        int changed = 0;
        int mifareIndex = -1;
        int sak = 0;
        boolean sakOnFirst = true;
        // techExtras is indexed by the same positions as techList. Example: NfcA at 0 without
        // "sak" and NfcA at 2 with sak 0x08 give nfcAIndex 0, sak 0x08 and sakOnFirst false, so
        // the merged SAK is put on entry 0.
        while (index < length) {
            if (techList[index].equals(NfcA.class.getName())) {
                if (nfcAIndex == -1) {
                    nfcAIndex = index;
                }
                if (techExtras[index] != null && techExtras[index].containsKey("sak")) {
                    sak = techExtras[index].getShort("sak") | sak;
                    // Only the last NfcA entry that has a SAK decides this flag; earlier entries
                    // are overwritten.
                    sakOnFirst = nfcAIndex == index;
                }
            } else if (techList[index].equals(MifareClassic.class.getName())) {
                mifareIndex = index;
            }
            index++;
        }
        // The flag can only turn false inside the NfcA branch, so nfcAIndex is set whenever this
        // runs; the bundle read from the parcel is changed in place.
        if (!sakOnFirst) {
            Bundle bundle = techExtras[nfcAIndex];
            bundle.putShort("sak", (short) sak);
            changed = 1;
        }
        // Runs only when both techs exist and MifareClassic had null extras; it receives the same
        // Bundle object as the first NfcA, not a copy.
        if (!(nfcAIndex == -1 || mifareIndex == -1 || techExtras[mifareIndex] != null)) {
            changed = 1;
            techExtras[mifareIndex] = techExtras[nfcAIndex];
        }
        // With no edits the caller gets the original object back, and no second parcel is used.
        if (changed == 0) {
            return tag;
        }
        int idSize = id.length;
        outParcel = Parcel.obtain();
        // Fields are written in exactly the order they were read, so Tag.CREATOR parses the same
        // layout.
        outParcel.writeInt(idSize);
        outParcel.writeByteArray(id);
        outParcel.writeInt(techCount);
        outParcel.writeIntArray(techs);
        outParcel.writeTypedArray(techExtras, 0);
        outParcel.writeInt(handle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            outParcel.writeLong(cookie);
        }
        outParcel.writeInt(binderFlag);
        if (binderFlag == 0) {
            outParcel.writeStrongBinder(binder);
        }
        // Rewound so CREATOR starts reading at the id length.
        outParcel.setDataPosition(0);
        Tag createFromParcel = Tag.CREATOR.createFromParcel(outParcel);
        outParcel.recycle();
        return createFromParcel;
    }
}
