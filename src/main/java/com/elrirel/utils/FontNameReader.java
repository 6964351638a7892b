package com.elrirel.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the family name of a TrueType/OpenType font file (or of the first font of a collection)
 * from its 'name' table.
 */
public class FontNameReader {
    private static final int NAME_ID_FAMILY = 1;

    /** The family name, or null when the file is not a readable font or has no family name. */
    public String readFamilyName(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long fontOffset = 0;
            int tag = file.readInt();
            if (tag == 0x74746366) { // "ttcf": a collection, the first font is used
                file.readInt(); // version
                if (file.readInt() < 1) {
                    return null;
                }
                fontOffset = file.readInt() & 0xffffffffL;
                file.seek(fontOffset);
                tag = file.readInt();
            }
            // 0x00010000 TrueType, "OTTO" CFF OpenType, "true" old Mac TrueType
            if (tag != 0x00010000 && tag != 0x4f54544f && tag != 0x74727565) {
                return null;
            }
            int numTables = file.readUnsignedShort();
            file.seek(fontOffset + 12);
            for (int i = 0; i < numTables; i++) {
                int tableTag = file.readInt();
                file.readInt(); // checksum
                long offset = file.readInt() & 0xffffffffL;
                file.readInt(); // length
                if (tableTag == 0x6e616d65) { // "name"
                    return readFamilyFromNameTable(file, offset);
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Prefers the Windows Unicode English name, then any Unicode name, then a Mac Roman one. */
    private String readFamilyFromNameTable(RandomAccessFile file, long tableOffset) throws IOException {
        file.seek(tableOffset);
        file.readUnsignedShort(); // format
        int count = file.readUnsignedShort();
        long stringsOffset = tableOffset + file.readUnsignedShort();
        String best = null;
        int bestRank = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            file.seek(tableOffset + 6 + i * 12L);
            int platformId = file.readUnsignedShort();
            int encodingId = file.readUnsignedShort();
            int languageId = file.readUnsignedShort();
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            if (nameId != NAME_ID_FAMILY || length == 0) {
                continue;
            }
            int rank;
            Charset charset;
            if (platformId == 3 && (encodingId == 1 || encodingId == 10)) {
                rank = languageId == 0x409 ? 0 : 1;
                charset = Charset.forName("UTF-16BE");
            } else if (platformId == 0) {
                rank = 2;
                charset = Charset.forName("UTF-16BE");
            } else if (platformId == 1 && encodingId == 0) {
                rank = 3;
                charset = Charset.forName("ISO-8859-1");
            } else {
                continue;
            }
            if (rank >= bestRank) {
                continue;
            }
            byte[] bytes = new byte[length];
            file.seek(stringsOffset + offset);
            file.readFully(bytes);
            String name = new String(bytes, charset).trim();
            if (!name.isEmpty()) {
                best = name;
                bestRank = rank;
            }
        }
        return best;
    }
}
