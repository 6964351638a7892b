package text.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 从原始字节流中读取文本行的类. 以'\n'或者'\r\n'为标志,忽略终止符.
 */
public class LineReader implements Closeable {
	
    public byte[] buffer;
    public int pos;
    public int end;
    public final Charset charset;
    public final InputStream stream;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        // A capacity of 0 passes this check, but then fill() asks for zero bytes each time and
        // readLine cannot progress.
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        
        // Only Encodings.SUPPORTED_CHARSET is accepted, so the single-byte '\r' and '\n' scan can
        // split lines correctly.
        if (charset.equals(Encodings.SUPPORTED_CHARSET)==false) {
            throw new IllegalArgumentException(
                    "Unsupported encoding");
        }

        this.stream = in;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    /**
     * Replaces the whole buffer; any bytes between pos and end must already be copied out before
     * calling. End of stream becomes EOFException, never a zero-length line.
     */
    public final void fill() throws IOException {
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    @Override
    public void close() throws IOException {
        // buffer == null marks the reader as closed, so a second close() does nothing and the
        // stream is closed only once.
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * 读取直到结束. 返回读取到的line, 如果遇到EOF即达到stream结尾,引发异常.
     */
    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data.
            // Though it's an error to read after an exception, we will let
            // {@code fill()} throw again if that happens; thus we need
            // to handle end == -1 as well as 0.
            if (pos >= end) {
                fill();
            }
            // Try to find LF in the buffered data and return the line if
            // successful.
            for (int i = pos; i != end; ++i) {
                if (buffer[i] == '\n') {
                    // A '\r' only counts as part of the terminator when it sits directly before
                    // the '\n' inside this line; "a\r\n" gives "a".
                    int lineEnd = (i != pos && buffer[i - 1] == '\r') ? i - 1
                            : i;
                    String res = new String(buffer, pos, lineEnd - pos,
                            charset.name());
                    // Skips past the '\n' so the next call starts at the first byte of the
                    // following line.
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those
            // already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    end - pos + 80) {
				
                @Override
                public String toString() {
                    // Handles a "\r\n" split across two fills: the '\r' was copied into out, and
                    // the '\n' begins the next buffer.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1
                            : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the
                        // charset
                        // this will never happen.
                    }
                }
            };

            while (true) {

                // Saves the partial line before fill() overwrites the buffer.
                out.write(buffer, pos, end - pos);
                // Mark unterminated line in case fill throws EOFException
                // or IOException.
                end = -1;
                fill();

                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        // When the '\n' is the first byte of the new fill, nothing is appended; a
                        // trailing '\r' already in out is dropped by toString.
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
