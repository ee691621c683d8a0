/*
 * Keeps one initialized PKCS #11 library per library path in a static map. openToken and listSlots
 * both go through openLibrary, which loads and initializes a library on first use and returns the
 * cached one afterwards. The first openLibrary call registers a shutdown hook that finalizes every
 * cached library and empties the map. Slot errors from the library are rethrown as
 * CertificateAccessException.
 */
package com.install4j.keystore;

import com.install4j.certificates.CertificateAccessException;
import com.install4j.signer.keys.pkcs11.SlotInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pkcs11.jacknji11.CKRException;
import org.pkcs11.jacknji11.CK_SLOT_INFO;
import org.pkcs11.jacknji11.Cryptoki;
import org.pkcs11.jacknji11.CryptokiE;
import org.pkcs11.jacknji11.jna.JNA;

/**
 * The PKCS #11 libraries in use and their slots. A library is loaded and initialized once per
 * JVM and finalized when the JVM exits.
 */
public class Pkcs11Slots {
    /**
     * Return code for a library that is initialized already; openLibrary then keeps using the
     * library instead of failing.
     */
    private static final long CRYPTOKI_ALREADY_INITIALIZED = 0x191;

    /**
     * Keyed by canonical path, or absolute path if that fails; read and written only inside the
     * synchronized openLibrary and finalizeLibraries, which lock the same class.
     */
    private static final Map<String, Library> LIBRARIES = new HashMap<>();

    public static class Setup {
        private static boolean initialized;

        /**
         * Synchronized with the flag, so the hook is added once however many threads call this;
         * the flag is never reset, not even after the hook has run.
         */
        public static synchronized void init() {
            if (!initialized) {
                initialized = true;
                Runtime.getRuntime().addShutdownHook(new Thread(Pkcs11Slots::finalizeLibraries, "PKCS11 finalizer"));
            }
        }
    }

    private record Library(Cryptoki cryptoki, CryptokiE cryptokiApi) {
    }

    public static Pkcs11Token openToken(File libraryFile, int slotIndex) throws CertificateAccessException, IOException {
        Library library = openLibrary(libraryFile);
        return new Pkcs11Token(library.cryptokiApi(), library.cryptoki(), libraryFile.getName(), slotIndex).selectSlot();
    }

    public static List<SlotInfo> listSlots(File libraryFile) throws CertificateAccessException, IOException {
        CryptokiE cryptokiApi = openLibrary(libraryFile).cryptokiApi();
        List<SlotInfo> slots = new ArrayList<>();
        long[] slotIds = getSlotIds(cryptokiApi);
        for (int i = 0; i < slotIds.length; i++) {
            CK_SLOT_INFO slotInfo = getSlotInfo(cryptokiApi, slotIds[i]);
            // SlotInfo gets the position i in the slot list, not the slot id; an empty slot list
            // gives an empty result.
            slots.add(new SlotInfo(i, toText(slotInfo.slotDescription), toText(slotInfo.manufacturerID)));
        }
        return slots;
    }

    static long[] getSlotIds(CryptokiE cryptokiApi) throws CertificateAccessException {
        try {
            // Passing true asks only for slots that have a token present.
            return cryptokiApi.GetSlotList(true);
        } catch (CKRException e) {
            throw new CertificateAccessException(e);
        }
    }

    static CK_SLOT_INFO getSlotInfo(CryptokiE cryptokiApi, long slotId) throws CertificateAccessException {
        try {
            return cryptokiApi.GetSlotInfo(slotId);
        } catch (CKRException e) {
            throw new CertificateAccessException(e);
        }
    }

    private static synchronized Library openLibrary(File libraryFile) throws CertificateAccessException, IOException {
        Setup.init();
        String path;
        try {
            // The canonical path lets two spellings of the same file share one library entry; if
            // resolving fails, the absolute path is used instead.
            path = libraryFile.getCanonicalPath();
        } catch (IOException e) {
            path = libraryFile.getAbsolutePath();
        }
        // Checked before the cache lookup, so a library file removed after loading still fails
        // here.
        if (!libraryFile.isFile()) {
            throw new IOException("PKCS11 library file " + libraryFile + " not found.");
        }
        Library library = LIBRARIES.get(path);
        if (library == null) {
            Cryptoki cryptoki = new Cryptoki(new JNA(path));
            CryptokiE cryptokiApi = new CryptokiE(cryptoki);
            try {
                cryptokiApi.Initialize();
            } catch (CKRException e) {
                // Any other failure leaves nothing cached, so the next call tries to load and
                // initialize the library again.
                if (e.getCKR() != CRYPTOKI_ALREADY_INITIALIZED) {
                    throw new CertificateAccessException(e);
                }
            }
            library = new Library(cryptoki, cryptokiApi);
            LIBRARIES.put(path, library);
        }
        return library;
    }

    private static synchronized void finalizeLibraries() {
        for (Library library : LIBRARIES.values()) {
            // Runs on the shutdown hook thread and calls Finalize once per cached library.
            library.cryptoki().Finalize();
        }
        LIBRARIES.clear();
    }

    private static String toText(byte[] padded) {
        // Slot text fields are fixed-length and padded, so trimming removes the padding; a null
        // field becomes empty text.
        return padded == null ? "" : new String(padded, StandardCharsets.UTF_8).trim();
    }
}
