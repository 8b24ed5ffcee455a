/*
 * Decrypts data from an underlying stream using a supplied, already initialised Cipher. Reads are
 * served from a decrypted buffer that fillBuffer refills by reading up to 512 source bytes,
 * passing them through cipher.update and keeping the result, with outputPos and outputSize marking
 * the unread span. At the end of the source, finish calls doFinal once and its bytes are served as
 * the last buffer. Mark and reset are not supported.
 */
package cipher.io;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.io.InvalidCipherTextIOException;

public final class DecryptInputStream extends FilterInputStream {
    /**
     * Source bytes are read and passed to the cipher in chunks of at most this size.
     */
    public final byte[] input = new byte[512];

    public final Cipher cipher;

    /**
     * Set by finish. Once true, fillBuffer returns -1, but bytes already buffered are still served
     * first.
     */
    public boolean finished = false;

    public byte[] output;

    /**
     * The unread decrypted bytes are output[outputPos] up to, but not including,
     * output[outputSize].
     */
    public int outputPos, outputSize;


    @Override
    public final boolean markSupported() {
        return false;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void mark(int readlimit) {
    }

    @Override
    public final int available() {
        // Counts only decrypted bytes already buffered, so it returns 0 whenever the current
        // buffer has been drained, even if more input remains.
        return outputSize - outputPos;
    }

    @Override
    public final void close() throws IOException {
        // The finally block finalises the cipher even if closing the source throws, so a doFinal
        // failure such as bad padding can surface from close.
        try {
            in.close();
        } finally {
            if (!finished)
                finish();
        }

        outputSize = outputPos = 0;
    }

    @Override
    public final int read() throws IOException {
        if (outputPos >= outputSize && fillBuffer() < 0)
            return -1;

        return output[outputPos++] & 0xff;
    }

    @Override
    public final int read(byte[] buf, int boff, int blen)
            throws IOException {
        if (outputPos >= outputSize && fillBuffer() < 0)
            return -1;

        // Returns at most what is buffered, so reads can be short. For example, asking for 100
        // bytes with 40 buffered returns 40.
        int readSize = Math.min(blen, outputSize - outputPos);
        System.arraycopy(output, outputPos, buf, boff, readSize);
        outputPos += readSize;

        return readSize;
    }

    @Override
    public final long skip(long n) {
        if (n <= 0)
            return 0;

        // Skips only within the current buffer and never pulls more input, so it can return less
        // than n, or 0 when the buffer is empty.
        int skip = (int)Math.min(n, outputSize - outputPos);
        outputPos += skip;

        return skip;
    }

    public DecryptInputStream(DataInputStream in, Cipher cipher) {

        super(in);

        this.cipher = cipher;
    }

    /**
     * Returns the doFinal bytes on the first call and null on every later call. A
     * GeneralSecurityException is wrapped in InvalidCipherTextIOException so that callers see an
     * IOException.
     */
    public final byte[] finish()
            throws InvalidCipherTextIOException {
        try {
            if (!finished) {
                finished = true;
                return cipher.doFinal();
            } else
                return null;
        } catch (GeneralSecurityException ex) {
            throw new InvalidCipherTextIOException("Error finalising cipher", ex);
        }
    }

    public final int fillBuffer()
            throws IOException {
        if (finished)
            return -1;

        // The cursor is reset before refilling, so stale bytes from the previous buffer are never
        // served.
        outputPos = outputSize = 0;

        // Loops because cipher.update can return null or an empty array when a chunk does not
        // complete a cipher block. Reading continues until some decrypted bytes are available.
        while (outputSize == 0) {
            int readSize = in.read(input);
            if (readSize == -1) {
                // At the end of the source, a null or empty final block means the stream has
                // ended.
                if ((output = finish()) == null
                    || output.length == 0)
                    return -1;

                outputSize = output.length;

                return outputSize;
            }

            // A null result leaves outputSize at 0, so the loop reads another chunk.
            if (null != (output = cipher.update(input, 0, readSize)))
                outputSize = output.length;
        }

        return outputSize;
    }
}
