/*
 * Computes a CRC32 fingerprint of a zip file's central directory. crcOf opens the file read-only.
 * findEndOfCentralDirectory then scans backward for the end record and reads the directory's size
 * and offset into a CentralDirectory. computeCrc checksums exactly those bytes.
 */
package zip;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

public final class ZipArchive {

    public static class CentralDirectory {
        public long size;
        public long offset;
    }

    public static CentralDirectory findEndOfCentralDirectory(RandomAccessFile raf) throws IOException, ZipException {
        final long length = raf.length();
        final long minSize = 22L;
        // The end record is at least 22 bytes long, so the backward search starts 22 bytes before
        // the end of the file.
        long position = length - minSize;
        if (position < 0)
            throw new ZipException("File too short to be a zip file: " + raf.length());
        // The search stops 65558 bytes before the end, or at the start for shorter files, which
        // covers an end record followed by the longest comment a 16-bit length allows.
        final long minPos = length - 65558L;
        final long firstPossibleEndOfCentralDirectoryPos = minPos > 0? minPos : 0;

        // Zip stores the signature little-endian while readInt reads big-endian, so the constant
        // is byte-reversed for a direct compare.
        final int magic = Integer.reverseBytes(0x06054b50);

        while (true) {
            raf.seek(position);
            if (raf.readInt() == magic)
                break;
            position--;
            if (position < firstPossibleEndOfCentralDirectoryPos)
                throw new ZipException("End Of Central Directory signature not found");
        }

        // skip unneeded fields
        raf.skipBytes(2); // diskNumber
        raf.skipBytes(2); // firstSDIndex
        // These two skips pass over the entry count on this disk and the total entry count, two
        // bytes each.
        raf.skipBytes(2);
        raf.skipBytes(2);
        // size and offset are unsigned 32-bit values
        CentralDirectory dir = new CentralDirectory();
        // Stored bytes FF FF FF FF read as -1; the mask turns that into 4294967295 instead of a
        // negative length.
        dir.size = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
        dir.offset = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
        return dir;
    }

    public static long computeCrc(final RandomAccessFile raf, final CentralDirectory centralDir) throws IOException {
        final CRC32 crc = new CRC32();

        long remaining = centralDir.size;

        raf.seek(centralDir.offset);
        int read;
        // Each read takes at most 16 KiB and never goes past size; for example, size 40000 reads
        // 16384, 16384 and 7232 bytes. A size of 0 makes a zero-length read, so the loop exits at
        // once with the CRC of no data.
        int readSize = (int) Math.min(16*1024, remaining);
        byte[] buffer = new byte[16*1024];

        read = raf.read(buffer, 0, readSize);
        // Stops early if the file ends before size bytes were read, returning the CRC of what was
        // read.
        while (read != -1) {
            crc.update(buffer, 0, read);

            remaining -= read;
            if (remaining == 0)
                break;

            readSize = (int) Math.min(16*1024, remaining);
            read = raf.read(buffer, 0, readSize);
        }
        return crc.getValue();
    }

    /**
     * Computes the crc of the 'central directory' of a
     * zip file.  That part holds the compressed size,
     * uncompressed size and name of each zip entry,
     * so it should be a good indication of whether
     * or not *any* of those changed.
     * */
    public static long crcOf(File archive) throws IOException {
        // The finally block closes the file even when no end record is found or a read fails.
        final RandomAccessFile raf = new RandomAccessFile(archive, "r");
        try {
            CentralDirectory centralDir = findEndOfCentralDirectory(raf);
            return computeCrc(raf, centralDir);
        } finally {
            raf.close();
        }
    }

}
