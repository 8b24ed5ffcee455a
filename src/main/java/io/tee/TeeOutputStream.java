/*
 * Duplicates every single-byte write, array write, flush and close onto two output streams,
 * calling the first and then the second each time. When the first stream throws an IOException,
 * the second is never called for that operation, so the two copies can diverge or the second can
 * be left open.
 */
package io.tee;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TeeOutputStream extends OutputStream {

    public OutputStream first;

    public OutputStream second;

    /**
     * The constructor requires a FilterOutputStream as the first target, although the field
     * accepts any OutputStream.
     */
    public TeeOutputStream(FilterOutputStream first, OutputStream second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void close() throws IOException {
        this.first.close();
        this.second.close();
    }

    @Override
    public final void flush() throws IOException {
        this.first.flush();
        this.second.flush();
    }

    @Override
    public final void write(int b) throws IOException {
        this.first.write(b);
        this.second.write(b);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        this.first.write(b);
        this.second.write(b);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        this.first.write(b, off, len);
        this.second.write(b, off, len);
    }
}
