/*
 * Encrypts everything written to it using a supplied Cipher and forwards the ciphertext to an
 * underlying stream. Each write passes the bytes through cipher.update and writes whatever it
 * returns. close then calls doFinal, writes the last bytes, flushes and closes the target.
 * IOExceptions from flush and close are thrown without being declared, through rethrow.
 */
package cipher.io;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.io.InvalidCipherTextIOException;

public final class EncryptOutputStream extends FilterOutputStream {
    public final Cipher cipher;

    /**
     * Reused by write(int) on every call, so a single instance must not be written from several
     * threads at once.
     */
    public final byte[] oneByte = new byte[1];


    @Override
    public final void close() {
        // Closing always attempts flush and out.close, even after a finalisation error. The first
        // error is the one thrown; for example, if doFinal and out.close both fail, the cipher
        // error is thrown.
        IOException error = null;

        try {
            byte[] finalData = cipher.doFinal();
            if (finalData != null)
                out.write(finalData);
        } catch (GeneralSecurityException ex) {
            error = new InvalidCipherTextIOException("Error during cipher finalisation", ex);
        } catch (Exception ex) {
            // Any other exception from finalisation or writing is wrapped as an IOException whose
            // message includes it.
            error = new IOException("Error closing stream: " + ex);
        }

        try {
            flush();
            out.close();
        } catch (IOException ex) {
            if (error == null)
                error = ex;
        }

        if (error != null)
            throw rethrow(error);
    }

    @Override
    public final void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void write(int b) throws IOException {
        this.oneByte[0] = (byte)b;
        this.write(this.oneByte, 0, 1);
    }

    @Override
    public final void write(byte[] data, int off, int len) throws IOException {
        byte[] outData = this.cipher.update(data, off, len);
        // update can return null while it holds back an incomplete block. In that case nothing is
        // written until later data or doFinal completes the block.
        if (outData != null)
            this.out.write(outData);
    }

    public EncryptOutputStream(DataOutputStream out, Cipher cipher) {
        super(out);

        this.cipher = cipher;
    }

    // Throws a checked exception from methods that do not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged. The RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
