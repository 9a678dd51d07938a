/*
 * Adapts a Reader into an InputStream through ReaderInputStream and delegates to the stream
 * overload, so binary mappers implement only stream parsing.
 */
package org.dallelia.databind.mapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.dallelia.common.io.ReaderInputStream;
import org.dallelia.databind.type.ObjectType;

public interface BinaryMapper extends DataMapper {

    @Override
    default <T> T readValue(Reader src, ObjectType type) throws IOException {
        try (InputStream inputStream = new ReaderInputStream(src)) {
            return readValue(inputStream, type);
        }
    }
}
