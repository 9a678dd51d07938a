/*
 * Tests the default read overloads of TextMapper and BinaryMapper through two tiny formats that
 * implement only the Reader or the InputStream method. Strings, byte arrays, byte ranges and
 * Classes reach the text format, and text reaches the binary format as UTF-8 bytes. Files are read
 * byte for byte, and an IOException while reading a String surfaces as an IllegalStateException.
 */
package org.dallelia.databind.mapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dallelia.databind.type.ObjectType;
import org.dallelia.databind.type.TypeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataMapperTest {

    /** A caller's text format: the type's simple name and the whole text. */
    static final TextMapper TEXT = new TextMapper() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T readValue(Reader src, ObjectType type) throws IOException {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[64];
            // read returns -1 at end of input; the > 0 test also ends the loop on a zero-length
            // read.
            for (int n; (n = src.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            // Prefixing the simple name shows which ObjectType the overload passed, e.g. Integer
            // for Integer.class.
            return (T) (type.getSimpleName() + ":" + text);
        }
    };

    /** A caller's binary format: the raw bytes. */
    static final BinaryMapper BINARY = new BinaryMapper() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T readValue(InputStream src, ObjectType type) throws IOException {
            return (T) src.readAllBytes();
        }
    };

    private static final ObjectType STRING = TypeUtil.fromType(String.class);

    @Test
    void textMapperReadsEveryForm() throws IOException {
        byte[] utf8 = "héllo".getBytes(StandardCharsets.UTF_8);
        assertEquals("String:héllo", TEXT.readValue("héllo", STRING));
        assertEquals("String:héllo", TEXT.readValue(utf8, STRING));
        // Offset 1 and length 3 span the two bytes of é and the first l, so the range decodes to
        // "él".
        assertEquals("String:él", TEXT.readValue(utf8, 1, 3, STRING));
        // A Class argument is turned into its ObjectType before reaching the mapper.
        assertEquals("Integer:42", TEXT.readValue("42", Integer.class));
    }

    @Test
    void readFailureFromAStringIsUnchecked() {
        TextMapper failing = new TextMapper() {
            @Override
            public <T> T readValue(Reader src, ObjectType type) throws IOException {
                throw new IOException("broken");
            }
        };
        // The String overload declares no checked exception, so the IOException comes back
        // wrapped, with the original kept as cause.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> failing.readValue("x", STRING));
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Test
    void binaryMapperGetsTextAsUtf8Bytes() throws IOException {
        byte[] utf8 = "hé€".getBytes(StandardCharsets.UTF_8);
        // é takes two bytes and € three in UTF-8, so any other encoding would give a different
        // array.
        assertArrayEquals(utf8, BINARY.readValue("hé€", STRING));
        assertArrayEquals(utf8, BINARY.readValue(new StringReader("hé€"), byte[].class));
    }

    @Test
    void fileIsReadAsItsOwnBytes(@TempDir Path dir) throws IOException {
        byte[] bytes = {0x01, (byte) 0xFF, (byte) 0xC3, (byte) 0xA9};
        Path binary = Files.write(dir.resolve("data.bin"), bytes);
        // 0xFF cannot occur in UTF-8, so an equal array shows the file reaches the mapper as raw
        // bytes, not decoded and re-encoded.
        assertArrayEquals(bytes, BINARY.readValue(binary.toFile(), byte[].class));
        Path text = Files.write(dir.resolve("data.txt"), "héllo".getBytes(StandardCharsets.UTF_8));
        // The same File overload serves the text format, which decodes the UTF-8 bytes back to the
        // string.
        assertEquals("String:héllo", TEXT.readValue(text.toFile(), STRING));
    }
}
