/*
 * Reads a typed value from several kinds of source, with every overload funnelling into the two
 * abstract methods that take a Reader or an InputStream plus an ObjectType. Class-based overloads
 * first convert the class with TypeUtil.fromType, and string, byte array and file sources are
 * wrapped in a StringReader, ByteArrayInputStream or FileInputStream that is closed once reading
 * returns.
 */
package org.dallelia.databind.mapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.dallelia.databind.type.ObjectType;
import org.dallelia.databind.type.TypeUtil;

public interface DataMapper {

    /**
     * Each Class overload delegates to the ObjectType overload for the same kind of source.
     */
    default <T> T readValue(Reader src, Class<T> clazz) throws IOException {
        return readValue(src, TypeUtil.fromType(clazz));
    }

    default <T> T readValue(InputStream src, Class<T> clazz) throws IOException {
        return readValue(src, TypeUtil.fromType(clazz));
    }

    default <T> T readValue(String content, Class<T> clazz) {
        return readValue(content, TypeUtil.fromType(clazz));
    }

    default <T> T readValue(byte[] content, Class<T> clazz) throws IOException {
        return readValue(content, TypeUtil.fromType(clazz));
    }

    default <T> T readValue(byte[] content, int offset, int length, Class<T> clazz)
            throws IOException {
        return readValue(content, offset, length, TypeUtil.fromType(clazz));
    }

    default <T> T readValue(File src, Class<T> clazz) throws IOException {
        return readValue(src, TypeUtil.fromType(clazz));
    }

    <T> T readValue(Reader src, ObjectType type) throws IOException;

    <T> T readValue(InputStream src, ObjectType type) throws IOException;

    /**
     * This overload declares no IOException, so any IOException raised while reading is rethrown
     * wrapped in IllegalStateException.
     */
    default <T> T readValue(String content, ObjectType type) {
        try (Reader reader = new StringReader(content)) {
            return readValue(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    default <T> T readValue(byte[] content, ObjectType type) throws IOException {
        try (InputStream src = new ByteArrayInputStream(content)) {
            return readValue(src, type);
        }
    }

    default <T> T readValue(byte[] content, int offset, int length, ObjectType type)
            throws IOException {
        // ByteArrayInputStream clips length at the end of the array: with a 10-byte array, offset
        // 4 and length 10, only 6 bytes are read.
        try (InputStream src = new ByteArrayInputStream(content, offset, length)) {
            return readValue(src, type);
        }
    }

    /**
     * The file stream is closed even if parsing throws.
     */
    default <T> T readValue(File src, ObjectType type) throws IOException {
        try (InputStream inputStream = new FileInputStream(src)) {
            return readValue(inputStream, type);
        }
    }
}
