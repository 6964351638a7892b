/*
 * Computes CRC32 checksums of byte ranges and file contents, returned as the low 32 bits in a
 * signed Int.
 */
package com.elrirel.utils

import java.io.IOException
import java.util.zip.CRC32

fun checksum(data: ByteArray): Int {
    return checksumRange(data, 0, data.size)
}

fun checksumRange(data: ByteArray, offset: Int, len: Int): Int {
    val checksum = CRC32()
    checksum.update(data, offset, len)
    return checksum.getValue().toInt()
}

@Throws(IOException::class)
fun fileChecksum(localPath: String): Int {
    val allBytes = FileUtils.readFileBytesSafe(localPath)
    // A missing or empty file yields 0, so it matches only a stored checksum of 0.
    return if (allBytes == null || allBytes.size <= 0) {
        0
    } else {
        checksum(allBytes)
    }
}

@Throws(IOException::class)
fun matchesChecksum(localPath: String, crc32: Int): Boolean {
    val checksum = fileChecksum(localPath)
    return checksum == crc32
}
