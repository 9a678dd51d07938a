package org.dallelia.common.io;

import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The reader's characters as UTF-8 bytes, the charset TextMapper decodes with. Closing it closes
 * the reader.
 */
public class ReaderInputStream extends org.apache.commons.io.input.ReaderInputStream {

    @SuppressWarnings("deprecation")
    public ReaderInputStream(Reader reader) {
        super(reader, StandardCharsets.UTF_8);
    }
}
