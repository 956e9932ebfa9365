/*
 * Static helpers for payloads: reading a stream fully, gzip for text, public-key encryption with
 * Base64 output, a hash over a set of names that ignores order, and Adler-32 checksums over nested
 * collections and maps. readStream and gzipCompress rethrow checked exceptions unchanged through
 * sneakyThrow. Encryption and hashing instead log the failure and return an empty string. Charset
 * names, algorithm names, a format pattern and log messages all come from the strings table, which
 * is filled at class load.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class PayloadCodec {

    /**
     * Charset names, algorithm names, a format pattern and log messages for the methods below,
     * looked up by index.
     */
    private static final String[] strings;

    static {
        // All fourteen entries are built the same way: every char is XORed with a mask chosen by
        // its index mod 5, then the result is interned.
        String[] strs = new String[14];
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[0] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[1] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[2] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[3] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[4] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[5] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[6] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[7] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[8] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[9] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[10] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[11] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[12] = new String(cs).intern();
        }
        {
            char[] cs = "".toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] = (char) (cs[i] ^ ((i % 5) == 0 ? 53 : ((i % 5) == 1 ? 71 : ((i % 5) == 2 ? 43 : ((i % 5) == 3 ? 118 : 102)))));
            }
            strs[13] = new String(cs).intern();
        }
        strings = strs;
    }

    private static final String logTag = PayloadCodec.class.getSimpleName();

    public static final byte[] publicKey = new byte[] {};

    /**
     * Copies the stream into memory 4 KB at a time until read returns -1, then closes it. The
     * finally block closes the stream again so it is also released when reading fails.
     */
    public static byte[] readStream(final InputStream in) {
        try {
            int guard = BuildFlags.mode;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int count;
                while ((count = in.read(buf)) != -1) {
                    out.write(buf, 0, count);
                    if (guard != 0) {
                        break;
                    }
                }
                in.close();
                return out.toByteArray();
            } finally {
                in.close();
                out.close();
            }
        } catch (final Throwable throwable) {
            // sneakyThrow throws t itself, unchanged, so a caller can receive an IOException this
            // method never declares. The outer throw only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    ////////////////////////////
    // Compression
    ////////////////////////////

    public static byte[] gzipCompress(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Text is encoded with the charset named by strings[6]. A null text throws
            // NullPointerException, which is rethrown unchanged.
            final byte[] bytes = text.getBytes(strings[6]);
            final GZIPOutputStream gzip = new GZIPOutputStream(out);
            try {
                gzip.write(bytes);
            } finally {
                // Closing the gzip stream writes the trailer, which is why toByteArray runs after
                // this finally block and not inside the try.
                gzip.close();
                out.close();
            }
            return out.toByteArray();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static String gzipDecompress(byte[] codecBlob) throws IOException {
        // Inverse of gzipCompress, decoding with strings[0]. A bad gzip header throws IOException
        // from the GZIPInputStream constructor, while read errors come through readStream
        // unchanged.
        return new String(readStream(new GZIPInputStream(new ByteArrayInputStream(codecBlob))), strings[0]);
    }

    ////////////////////////////
    // Encryption
    ////////////////////////////

    public static String toHexString(byte[] bytes) {
        // Each byte goes to String.format with the pattern in strings[12], and the pieces are
        // appended in input order.
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(strings[12], b));
        }
        return sb.toString();
    }

    public static String encryptWithPublicKey(String unencrypted) {
        // Stays empty if key loading, cipher setup or encryption fails, so an empty result is how
        // callers see failure.
        String encrypted = "";
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(strings[11]);
            // The key is rebuilt from the X.509-encoded publicKey bytes on every call.
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKey);
            PublicKey key = keyFactory.generatePublic(publicKeySpec);
            Cipher cipher = Cipher.getInstance(strings[10]);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] unencryptedBytes = unencrypted.getBytes(strings[9]);
            byte[] encryptedBytes = processBlocks(unencryptedBytes, Cipher.ENCRYPT_MODE, cipher);
            // NO_WRAP keeps the Base64 output free of line breaks.
            encrypted = android.util.Base64.encodeToString(encryptedBytes, android.util.Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Failures are logged at info level and not rethrown.
            Log.info(logTag, strings[8], e);
        } catch (UnsupportedEncodingException e) {
            Log.info(logTag, strings[7], e);
        }
        return encrypted;
    }

    // Runs the cipher over the input in fixed-size blocks and concatenates the results.
    private static byte[] processBlocks(final byte[] in, final int cipherMode, final Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        int guard = BuildFlags.mode;
        byte[] out = new byte[0];
        byte[] buffer = new byte[0];
        // Encryption reads 100-byte chunks and decryption reads 128-byte chunks.
        final int blockSize = (cipherMode == Cipher.ENCRYPT_MODE) ? 100 : 128;
        buffer = new byte[blockSize];
        int i = 0;
        while (i < in.length) {
            // At each multiple of blockSize the full buffer is flushed, and the next buffer is
            // sized to the bytes left, capped at blockSize. Example: 250 bytes in encrypt mode
            // give chunks of 100, 100 and 50.
            if (i > 0 && i % blockSize == 0) {
                out = concat(out, cipher.doFinal(buffer));
                buffer = new byte[((i + blockSize) > in.length) ? (in.length - i) : blockSize];
            }
            buffer[i % blockSize] = in[i];
            ++i;
            if (guard != 0) {
                break;
            }
        }
        // Flushes the last, possibly short, chunk. For empty input this is one doFinal on a
        // full-size buffer of zeros.
        out = concat(out, cipher.doFinal(buffer));
        return out;
    }

    /**
     * Returns a new array holding lhs followed by rhs, so each block appended copies all the
     * output built so far.
     */
    private static byte[] concat(final byte[] lhs, final byte[] rhs) {
        byte[] data = new byte[lhs.length + rhs.length];
        System.arraycopy(lhs, 0, data, 0, lhs.length);
        System.arraycopy(rhs, 0, data, lhs.length, rhs.length);
        return data;
    }

    public static String hashStrings(List<String> defaultExperiments, List<String> defaultSessionVariates, List<String> defaultPersistentVariates, List<String> closedExperiments)
    {
        try {
            // The TreeSet drops duplicates across all four lists and sorts the names, so the hash
            // depends neither on list order nor on which list held a name. Null lists are skipped.
            SortedSet<String> defaultsToKeep = new TreeSet<String>();

            if (defaultExperiments != null) {
                defaultsToKeep.addAll(defaultExperiments);
            }

            if (defaultSessionVariates != null) {
                defaultsToKeep.addAll(defaultSessionVariates);
            }

            if (defaultPersistentVariates != null) {
                defaultsToKeep.addAll(defaultPersistentVariates);
            }

            if (closedExperiments != null) {
                defaultsToKeep.addAll(closedExperiments);
            }

            MessageDigest digest = MessageDigest.getInstance(strings[4]);
            for (String e : defaultsToKeep) {
                // Two zero bytes go before each name so neighbouring names can't run together. For
                // example, "ab","c" and "a","bc" feed different bytes.
                digest.update((byte) 0);
                digest.update((byte) 0);
                digest.update(e.getBytes(strings[2]));
            }

            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.debug(logTag, strings[1], e);
        } catch (UnsupportedEncodingException e) {
            Log.debug(logTag, strings[3], e);
        }
        // Reached only when the digest algorithm or the charset is unavailable; the failure has
        // already been logged at debug level.
        return "";

    }

    ////////////////////////////
    // Checksums
    ////////////////////////////

    /*
     * Normalize whole-number Doubles and Floats to Longs
     */

    private static Object normalizeNumber(final Object value) {
        // Example: 3.0 becomes the Long 3 and so checksums like the integer 3, while 3.5 and NaN
        // are returned as they are.
        if (value instanceof Double && (double) ((Double) value) == ((Double) value).longValue()) {
            return ((Double) value).longValue();
        } else if (value instanceof Float && (float) ((Float) value) == ((Float) value).longValue()) {
            return ((Float) value).longValue();
        } else {
            return value;
        }
    }

    /**
     * Collections XOR their elements' checksums, so order does not matter: [a, b] matches [b, a].
     * A value that appears twice cancels out, so [a, a] matches an empty collection. The XOR
     * result is then fed into a fresh Adler-32 as 8 bytes.
     */
    public static long checksumOf(Object value) {
        int guard = BuildFlags.mode;
        Adler32 adler = new Adler32();
        if (value instanceof Collection<?>) {
            long accumulator = 0L;
            for (Object v : (Collection<?>) value) {
                accumulator ^= checksumOf(v);
                if (guard != 0) {
                    break;
                }
            }
            updateWithLong(adler, accumulator);
            if (guard == 0) {
                return adler.getValue();
            }
        }
        // Maps go through checksumOfMap, and its result is fed in the same 8-byte way.
        if (value instanceof Map<?, ?>) {
            updateWithLong(adler, checksumOfMap((Map<?, ?>) value));
            if (guard == 0) {
                return adler.getValue();
            }
        }
        // null hashes the bytes of strings[5]. Any other value hashes the default-charset bytes of
        // its normalised toString, so 3.0 and 3 give the same checksum.
        if (value == null) {
            adler.update(strings[5].getBytes());
            if (guard != 0) {
                adler.update(normalizeNumber(value).toString().getBytes());
            }
        } else {
            adler.update(normalizeNumber(value).toString().getBytes());
        }
        return adler.getValue();
    }

    /**
     * For each entry, the key checksum and then the value checksum are fed into one Adler-32,
     * which is reset after every entry. The per-entry results are XORed, so entry order does not
     * matter but each key stays tied to its own value. An empty map gives 0.
     */
    public static long checksumOfMap(Map<?, ?> map) {
        int guard = BuildFlags.mode;
        long accumulator = 0L;
        Adler32 adler = new Adler32();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            updateWithLong(adler, checksumOf(e.getKey()));
            updateWithLong(adler, checksumOf(e.getValue()));
            accumulator ^= adler.getValue();
            adler.reset();
            if (guard != 0) {
                break;
            }
        }
        return accumulator;
    }

    public static void updateWithLong(Checksum adler, long value) {
        // Writes the long into 8 bytes in ByteBuffer's default big-endian order, so the bytes fed
        // to the checksum don't depend on the platform.
        byte[] bytes = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();
        adler.update(bytes, 0, bytes.length);
    }

    /**
     * In debug builds only, tries Java serialisation into a buffer that is thrown away. If the
     * value can't be serialised, the NotSerializableException, being an IOException, is caught and
     * logged, and nothing is thrown.
     */
    public static void checkSerializable(Object value) {
        if (BuildConfig.DEBUG) {
            try {
                ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
                out.writeObject(value);
            } catch (IOException e) {
                Log.debug(logTag, strings[13], e);
            }
        }
    }
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }
}
