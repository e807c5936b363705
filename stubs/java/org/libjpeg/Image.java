package org.libjpeg;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native libjpeg helper (no public artifact), in plain Java: finds the JPEG
 * streams inside a file. A stream runs from an FF D8 to the next FF D9; headIndex is the offset of
 * the FF D8, tailIndex the offset of the FF of the FF D9.
 */
public class Image {

    private final List<long[]> streams = new ArrayList<>();

    public void read(String path) {
        streams.clear();
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            long head = -1;
            long offset = 0;
            int previous = -1;
            int b;
            while ((b = in.read()) != -1) {
                if (previous == 0xFF && b == 0xD8 && head < 0) {
                    head = offset - 1;
                } else if (previous == 0xFF && b == 0xD9 && head >= 0) {
                    streams.add(new long[]{head, offset - 1});
                    head = -1;
                }
                previous = b;
                offset++;
            }
        } catch (IOException e) {
            streams.clear();
        }
    }

    public boolean isImage() {
        return !streams.isEmpty();
    }

    public int size() {
        return streams.size();
    }

    public long headIndex(int i) {
        return streams.get(i)[0];
    }

    public long tailIndex(int i) {
        return streams.get(i)[1];
    }

    public void release() {
        streams.clear();
    }
}
