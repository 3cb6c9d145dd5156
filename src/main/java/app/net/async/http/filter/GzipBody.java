/*
 * A body compressed with gzip: it skips the gzip header (with its optional extra field, file name,
 * comment and header CRC), inflates the raw deflate data that follows, and checks the trailer's
 * CRC-32 and length against what it passed on. A bad header or trailer ends it with a
 * BodyException.
 */
package app.net.async.http.filter;

import app.net.async.http.BodyException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

public class GzipBody extends DecompressingBody {
    private static final int FHCRC = 2;
    private static final int FEXTRA = 4;
    private static final int FNAME = 8;
    private static final int FCOMMENT = 16;

    /**
     * Header bytes pile up across chunks until headerLength finds the whole header; trailer
     * likewise gathers the eight bytes that follow the deflate stream.
     */
    private final ByteArrayOutputStream header = new ByteArrayOutputStream();
    private final ByteArrayOutputStream trailer = new ByteArrayOutputStream();
    /**
     * crc and size cover the inflated bytes, because emit is overridden below, so they match what
     * the gzip trailer records.
     */
    private final CRC32 crc = new CRC32();
    private boolean headerRead;
    private long size;

    public GzipBody() {
        // The nowrap Inflater takes raw deflate data with no zlib wrapper, since this class strips
        // the gzip header itself.
        super(new Inflater(true));
    }

    @Override
    protected void receive(byte[] data) {
        if (!headerRead) {
            header.write(data, 0, data.length);
            byte[] bytes = header.toByteArray();
            int length = headerLength(bytes);
            if (length == -2) {
                report(new BodyException("Not gzip data."));
                return;
            }
            if (length == -1) {
                return;
            }
            headerRead = true;
            // What follows the header, including bytes buffered from earlier chunks, goes on to
            // inflation; with FNAME "a" the header is 10 + 2 = 12 bytes long.
            data = Arrays.copyOfRange(bytes, length, bytes.length);
            if (data.length == 0) {
                return;
            }
        }
        super.receive(data);
    }

    @Override
    protected void emit(byte[] data) {
        crc.update(data, 0, data.length);
        size += data.length;
        super.emit(data);
    }

    @Override
    protected void onInflated(byte[] rest) {
        // Trailer bytes can arrive split: later chunks reach here again through
        // DecompressingBody.receive, which forwards data unchanged once the inflater has finished.
        trailer.write(rest, 0, rest.length);
        if (trailer.size() < 8) {
            return;
        }
        byte[] bytes = trailer.toByteArray();
        // The trailer holds CRC-32, then the length modulo 2^32, both little-endian; 5 inflated
        // bytes must give 05 00 00 00 in bytes 4 to 7.
        if (littleEndian32(bytes, 0) != crc.getValue() || littleEndian32(bytes, 4) != (size & 0xffffffffL)) {
            report(new BodyException("The gzip trailer does not match the data."));
        } else {
            super.onInflated(rest);
        }
    }

    @Override
    protected void onSourceEnd(Exception e) {
        // This covers only a complete deflate stream with a short trailer; an incomplete stream is
        // reported by the superclass.
        if (e == null && inflater.finished() && trailer.size() < 8) {
            e = new BodyException("The gzip trailer is missing.");
        }
        super.onSourceEnd(e);
    }

    /** The header's length, -1 while it is incomplete, or -2 when the data is not gzip. */
    private static int headerLength(byte[] bytes) {
        if (bytes.length < 10) {
            return -1;
        }
        if ((bytes[0] & 0xff) != 0x1f || (bytes[1] & 0xff) != 0x8b || bytes[2] != 8) {
            return -2;
        }
        int flags = bytes[3];
        int pos = 10;
        if ((flags & FEXTRA) != 0) {
            if (bytes.length < pos + 2) {
                return -1;
            }
            // XLEN is little-endian; XLEN 6 moves pos from 10 to 18.
            pos += 2 + ((bytes[pos] & 0xff) | ((bytes[pos + 1] & 0xff) << 8));
        }
        if ((flags & FNAME) != 0) {
            pos = skipZeroTerminated(bytes, pos);
        }
        if ((flags & FCOMMENT) != 0) {
            pos = skipZeroTerminated(bytes, pos);
        }
        if ((flags & FHCRC) != 0 && pos != -1) {
            pos += 2;
        }
        // A position past the buffered bytes, or a missing name or comment terminator, means more
        // data is needed, so -1 tells receive to wait.
        return pos == -1 || pos > bytes.length ? -1 : pos;
    }

    private static int skipZeroTerminated(byte[] bytes, int pos) {
        if (pos == -1) {
            return -1;
        }
        for (int i = pos; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private static long littleEndian32(byte[] bytes, int offset) {
        return (bytes[offset] & 0xffL) | ((bytes[offset + 1] & 0xffL) << 8)
                | ((bytes[offset + 2] & 0xffL) << 16) | ((bytes[offset + 3] & 0xffL) << 24);
    }
}
