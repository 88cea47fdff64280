package com.android.bc.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF (GIF89a) of Bitmap frames to a stream: start(out), setRepeat, setDelay,
 * addFrame for each frame, finish(). The picture size is the first frame's (later frames are
 * scaled to it); colours go to one fixed 256-colour table (3 bits red, 3 green, 2 blue); the
 * frames are LZW-compressed.
 */
public class AnimatedGifEncoder {
    private static final int MAX_CODE_BITS = 12;
    private static final int MAX_CODES = 1 << MAX_CODE_BITS;

    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;
    private int width;
    private int height;
    private int repeat = -1;   // -1: no loop block; 0: loop for ever
    private int delay = 0;     // in 1/100 s

    /** Frames loop iter times; 0 loops for ever, -1 (the default) plays once. Set before the first frame. */
    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /** Time each later frame shows, in milliseconds. */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        started = true;
        return true;
    }

    public boolean addFrame(Bitmap bitmap) {
        if (bitmap == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeLogicalScreen();
                writePalette();
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
                firstFrame = false;
            }
            Bitmap frame = bitmap;
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            writeGraphicControlExt();
            writeImageDesc();
            writePixels(getIndexedPixels(frame));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends the GIF; the stream is flushed, not closed. */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private byte[] getIndexedPixels(Bitmap frame) {
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            indexed[i] = (byte) (((r >> 5) << 5) | ((g >> 5) << 2) | (b >> 6));
        }
        return indexed;
    }

    private void writeLogicalScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0x80 | 0x70 | 0x07); // global colour table, 8-bit colour resolution, 256 entries
        out.write(0);                  // background colour index
        out.write(0);                  // pixel aspect ratio
    }

    private void writePalette() throws IOException {
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(0);      // no transparency, no disposal
        writeShort(delay);
        out.write(0);      // transparent colour index
        out.write(0);      // block terminator
    }

    private void writeImageDesc() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);      // no local colour table, not interlaced
    }

    /** LZW-compresses the indexed pixels into data sub-blocks. */
    private void writePixels(byte[] pixels) throws IOException {
        final int initCodeSize = 8;
        out.write(initCodeSize);
        new LzwWriter(initCodeSize).compress(pixels);
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    private class LzwWriter {
        private final int initBits;
        private final int clearCode;
        private final int eofCode;
        private int nBits;
        private int maxCode;
        private int freeEnt;
        private boolean clearFlag = false;
        private int bitBuffer = 0;
        private int bitCount = 0;
        private final ByteArrayOutputStream block = new ByteArrayOutputStream(255);
        private final Map<Integer, Integer> table = new HashMap<>();

        LzwWriter(int codeSize) {
            initBits = codeSize + 1;
            clearCode = 1 << codeSize;
            eofCode = clearCode + 1;
            nBits = initBits;
            maxCode = (1 << nBits) - 1;
            freeEnt = clearCode + 2;
        }

        void compress(byte[] pixels) throws IOException {
            output(clearCode);
            if (pixels.length == 0) {
                output(eofCode);
                flushBits();
                return;
            }
            int ent = pixels[0] & 0xff;
            for (int i = 1; i < pixels.length; i++) {
                int c = pixels[i] & 0xff;
                int key = (ent << 8) | c;
                Integer code = table.get(key);
                if (code != null) {
                    ent = code;
                    continue;
                }
                output(ent);
                ent = c;
                if (freeEnt < MAX_CODES) {
                    table.put(key, freeEnt++);
                } else {
                    table.clear();
                    freeEnt = clearCode + 2;
                    clearFlag = true;
                    output(clearCode);
                }
            }
            output(ent);
            output(eofCode);
            flushBits();
        }

        private void output(int code) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += nBits;
            while (bitCount >= 8) {
                writeByte(bitBuffer & 0xff);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            if (freeEnt > maxCode || clearFlag) {
                if (clearFlag) {
                    nBits = initBits;
                    maxCode = (1 << nBits) - 1;
                    clearFlag = false;
                } else {
                    nBits++;
                    maxCode = nBits == MAX_CODE_BITS ? MAX_CODES : (1 << nBits) - 1;
                }
            }
        }

        private void flushBits() throws IOException {
            if (bitCount > 0) {
                writeByte(bitBuffer & 0xff);
                bitBuffer = 0;
                bitCount = 0;
            }
            flushBlock();
        }

        private void writeByte(int b) throws IOException {
            block.write(b);
            if (block.size() == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (block.size() > 0) {
                out.write(block.size());
                block.writeTo(out);
                block.reset();
            }
        }
    }
}
