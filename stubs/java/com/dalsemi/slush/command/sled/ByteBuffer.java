package com.dalsemi.slush.command.sled;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the device's growable byte buffer.
 */
public class ByteBuffer {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public ByteBuffer append(char c) {
        bytes.write(c);
        return this;
    }

    public ByteBuffer append(String s) {
        bytes.writeBytes(s.getBytes());
        return this;
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
