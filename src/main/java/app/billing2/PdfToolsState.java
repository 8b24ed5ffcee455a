/*
 * Holds one mutable flag that records whether a status has been handled. Equality and the hash
 * depend only on that flag.
 */
package app.billing2;

public final class PdfToolsState {
    public boolean hasHandledStatus = false;

    /**
     * The flags argument is not read, and every instance starts with hasHandledStatus false.
     */
    public PdfToolsState(int flags) {
    }

    public PdfToolsState() {
        this(0);
    }

    @Override
    public String toString() {
        return "PdfTools(hasHandledStatus=" + hasHandledStatus + ')';
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PdfToolsState)) return false;
        PdfToolsState pdfToolsState = (PdfToolsState) other;
        if (this.hasHandledStatus != pdfToolsState.hasHandledStatus) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 1 when the flag is set and 0 when it is not.
        int result = this.hasHandledStatus ? 1 : 0;
        return result != 0 ? 1 : result;
    }
}
