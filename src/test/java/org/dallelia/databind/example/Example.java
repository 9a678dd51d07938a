/*
 * Runnable demonstration: builds the ObjectType for Order<String> and prints each resolved field
 * with its type. It then fills an Order with random values, with every int fixed at 3. Finally it
 * reads a String and a temporary file through a caller-defined TextMapper that returns lines.
 */
package org.dallelia.databind.example;

import java.io.BufferedReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.dallelia.databind.instance.RandomInstance;
import org.dallelia.databind.mapper.TextMapper;
import org.dallelia.databind.type.ObjectField;
import org.dallelia.databind.type.ObjectType;
import org.dallelia.databind.type.TypeUtil;

/**
 * The library used as a caller would: describe a bean, fill it with random values, and read text
 * with a tiny format of the caller's own.
 */
public class Example {

    enum Status { NEW, SHIPPED }

    static class Order<T> {
        T item;
        int quantity;
        List<String> tags;
        Status status;
    }

    /** The caller's format: a text's lines as a List<String>. */
    static class LinesMapper implements TextMapper {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T readValue(Reader src, ObjectType type) {
            // BufferedReader splits on \n, \r or \r\n, so the file's trailing newline adds no
            // empty element; the cast is unchecked because the caller picks T.
            return (T) new BufferedReader(src).lines().collect(Collectors.toList());
        }
    }

    public static void main(String[] args) throws Exception {
        // String binds Order's T, so item resolves to String rather than Object.
        ObjectType orderType = TypeUtil.fromType(Order.class, String.class);
        System.out.println("Fields of " + orderType.getSimpleName() + ":");
        for (ObjectField field : orderType.resolveFields().values()) {
            System.out.println("  " + field.getField().getName() + ": "
                    + field.getType().getSimpleName());
        }

        RandomInstance random = new RandomInstance();
        // Replaces the int generator of this RandomInstance only, so quantity prints 3.
        random.register(int.class, () -> 3);
        Order<String> order = random.randomValue(orderType);
        System.out.println("A random " + orderType.getSimpleName() + ":");
        for (ObjectField field : orderType.resolveFields().values()) {
            System.out.println("  " + field.getField().getName() + " = "
                    + field.getField().get(order));
        }

        TextMapper mapper = new LinesMapper();
        ObjectType lines = TypeUtil.fromType(List.class, String.class);
        // Only the Reader overload is implemented, so the String and File calls go through
        // TextMapper's other overloads.
        List<String> fromString = mapper.readValue("first\nsecond", lines);
        System.out.println("From a String: " + fromString);
        Path file = Files.createTempFile("example", ".txt");
        try {
            Files.writeString(file, "alpha\nbeta\ngamma\n");
            List<String> fromFile = mapper.readValue(file.toFile(), lines);
            System.out.println("From a file: " + fromFile);
        } finally {
            // Runs even when reading fails, so the temporary file never outlives the run.
            Files.delete(file);
        }
    }
}
