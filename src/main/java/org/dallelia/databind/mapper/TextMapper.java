/*
 * Decodes byte streams as UTF-8 into a Reader and passes them to the Reader overload, so text
 * mappers implement only Reader parsing; closing the reader also closes the stream.
 */
package org.dallelia.databind.mapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.dallelia.databind.type.ObjectType;

public interface TextMapper extends DataMapper {

    @Override
    default <T> T readValue(InputStream src, ObjectType type) throws IOException {
        try (Reader reader = new InputStreamReader(src, StandardCharsets.UTF_8)) {
            return readValue(reader, type);
        }
    }
}
