/*
 * Tests RandomInstance on a bean that spans primitives, boxes, big numbers, an enum, collections,
 * enum-keyed maps and sets, date and time types, a CharSequence, a nested bean and an inherited
 * field. The assertions pin the ranges of the default generators and the concrete collection
 * classes chosen. They also cover the enum fallback, the error for an unregistered type, and how
 * far a registered supplier reaches.
 */
package org.dallelia.databind.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dallelia.databind.type.ObjectType;
import org.dallelia.databind.type.TypeUtil;
import org.junit.jupiter.api.Test;

class RandomInstanceTest {

    enum Color { RED, GREEN }

    static class Base {
        String name;
    }

    static class Inner {
        long id;
    }

    /**
     * Extends Base so the inherited name field must be filled as well.
     */
    static class Bean extends Base {
        int count;
        Integer boxed;
        double ratio;
        char letter;
        boolean flag;
        BigDecimal decimal;
        BigInteger big;
        Color color;
        List<String> list;
        Set<Integer> set;
        int[] numbers;
        Map<String, Color> map;
        EnumMap<Color, String> enumMap;
        EnumSet<Color> enumSet;
        Date date;
        LocalDate day;
        LocalDateTime moment;
        LocalTime time;
        StringBuilder text;
        Inner inner;
    }

    @Test
    void fillsEveryFieldOfABean() {
        Bean bean = new RandomInstance().randomValue(TypeUtil.fromType(Bean.class));
        // The bounds pin the default generators: strings of 1 to 15 characters, ints and Integers
        // at least 2^16 (65536), doubles and nested longs at least 2^32, and chars from '0' to
        // 'z'.
        assertTrue(bean.name.length() >= 1 && bean.name.length() < 16);
        assertTrue(bean.count >= 1 << 16);
        assertTrue(bean.boxed >= 1 << 16);
        assertTrue(bean.ratio >= 1L << 32);
        assertTrue(bean.letter >= '0' && bean.letter <= 'z');
        // A BigDecimal of at least 2^64 and a BigInteger of more than 64 bits both lie outside
        // long's range.
        assertTrue(bean.decimal.compareTo(new BigDecimal(BigInteger.ONE.shiftLeft(64))) >= 0);
        assertTrue(bean.big.bitLength() > 64);
        assertNotNull(bean.color);
        // List and Set fields become ArrayList and HashSet, and the list holds exactly one
        // element.
        assertInstanceOf(ArrayList.class, bean.list);
        assertEquals(1, bean.list.size());
        assertInstanceOf(HashSet.class, bean.set);
        assertInstanceOf(Integer.class, bean.set.iterator().next());
        assertEquals(1, bean.numbers.length);
        // The map's values are Color, showing that the V argument was resolved from the field's
        // generic type.
        assertInstanceOf(Color.class, bean.map.values().iterator().next());
        // EnumMap and EnumSet each receive one entry.
        assertEquals(1, bean.enumMap.size());
        assertEquals(1, bean.enumSet.size());
        assertNotNull(bean.date);
        assertNotNull(bean.day);
        assertNotNull(bean.moment);
        assertNotNull(bean.time);
        assertTrue(bean.text.length() >= 1);
        assertTrue(bean.inner.id >= 1L << 32);
    }

    @Test
    void enumFallbackAndUnregisteredType() {
        RandomInstance random = new RandomInstance();
        // A non-enum type yields a constant named UNKNOWN instead of failing.
        assertEquals("UNKNOWN", random.randomEnum(TypeUtil.fromType(String.class)).name());
        // Object has no generator, and the message names the class.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> random.randomValue(ObjectType.OBJECT));
        assertEquals("unregistered type: class java.lang.Object", e.getMessage());
    }

    @Test
    void registeredSupplierWinsForItsExactClass() {
        RandomInstance random = new RandomInstance();
        random.register(int.class, () -> 7);
        random.register(String.class, () -> "fixed");
        assertEquals(7, (int) random.randomValue(TypeUtil.fromType(int.class)));
        // Registering int.class leaves Integer on its default generator, whose values are at least
        // 65536, so the result is never 7.
        assertNotEquals(7, (int) random.randomValue(TypeUtil.fromType(Integer.class)));
        // StringBuilder is filled from the String supplier, so its text is the registered "fixed".
        assertEquals("fixed",
                random.randomValue(TypeUtil.fromType(StringBuilder.class)).toString());
    }
}
