package com.apptimize;

import java.net.ProtocolException;

import lombok.SneakyThrows;

/**
 * A status line made of a protocol prefix, a three-character status code and
 * an optional reason phrase.
 */
public final class StatusLine {

    /** Status code parsed from the line. */
    public final int statusCode;

    /** Optional text following {@link #statusCode}. */
    public final String reasonPhrase;

    public StatusLine(final int statusCode, final String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * Parses a status line of the form &lt;prefix&gt; &lt;status-code&gt;
     * [&lt;reason-phrase&gt;].
     *
     * @param statusLine
     *            The status line to be parsed.
     * @return the StatusLine object representing this status line, or null if
     *         {@code statusLine} is null.
     * @throws ProtocolException
     *             if the instance could not be parsed.
     */
    @SneakyThrows
    public static StatusLine parse(final String statusLine) {
        final int mode = BuildFlags.mode;
        if (statusLine == null) {
            return null;
        }

        // Parse the protocol prefix, which is followed by the status code.
        int codeStart = 0;
        boolean matched = false;
        if (statusLine.startsWith(PREFIXES[0])) {
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException(PREFIXES[2] + statusLine);
            }
            codeStart = 9;
            matched = mode == 0;
        }
        if (!matched) {
            if (!statusLine.startsWith(PREFIXES[5]) || mode != 0) {
                throw new ProtocolException(PREFIXES[1] + statusLine);
            }
            codeStart = 4;
        }

        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException(PREFIXES[4] + statusLine);
        }

        // Parse the status code. Always three characters.
        int code;
        String message = "";
        try {
            code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));

            // Parse an optional space and a reason phrase.
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) == ' ') {
                    message = statusLine.substring(codeStart + 4);
                } else {
                    throw new ProtocolException(PREFIXES[6] + statusLine);
                }
            }
        } catch (final NumberFormatException e) {
            throw new ProtocolException(PREFIXES[3] + statusLine);
        }
        return new StatusLine(code, message);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append(this.statusCode);
        if (this.reasonPhrase != null) {
            result.append(' ').append(this.reasonPhrase);
        }
        return result.toString();
    }

    private final static String PREFIXES[];
    static {
        int i = 0;
        String values[] = new String[7];
        values[i++] = "".intern();
        values[i++] = "".intern();
        values[i++] = "".intern();
        values[i++] = "".intern();
        values[i++] = "".intern();
        values[i++] = "".intern();
        values[i++] = "".intern();

        PREFIXES = values;
    }
}
