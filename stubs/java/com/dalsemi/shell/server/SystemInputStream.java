package com.dalsemi.shell.server;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's terminal input: reads straight through, with no read-ahead, so that
 * the stream under it stays in step.
 */
public class SystemInputStream extends FilterInputStream {

    public SystemInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads up to a carriage return or line feed, or the end of input.
     */
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) != -1 && c != '\r' && c != '\n') {
            sb.append((char) c);
        }
        return sb.toString();
    }
}
