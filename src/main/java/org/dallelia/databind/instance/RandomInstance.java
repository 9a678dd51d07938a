/*
 * Builds sample values for an ObjectType by recursion. A per-instance registry of suppliers is
 * checked first, then a static table of defaults for numbers, characters, booleans, strings and
 * void; otherwise the value is assembled according to its kind. Maps, collections and arrays each
 * get one recursively generated element, and plain objects made through a no-arg constructor have
 * every resolved field filled by a recursive call. Enums yield a random constant, with the
 * placeholder enum standing in for non-enum types. Types that no branch handles end in
 * IllegalArgumentException.
 */
package org.dallelia.databind.instance;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.dallelia.common.util.ArrayUtil;
import org.dallelia.common.util.MapUtil;
import org.dallelia.common.util.RandomUtil;
import org.dallelia.common.util.ReflectUtil;
import org.dallelia.databind.type.ObjectField;
import org.dallelia.databind.type.ObjectType;

public class RandomInstance {

    /**
     * User-registered suppliers keyed by exact class; as a ConcurrentHashMap it lets register run
     * while other threads generate values, and it rejects null classes or suppliers.
     */
    private final Map<Class<?>, Supplier<?>> randomFns = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T randomValue(ObjectType type) {
        Class<?> clazz = type.getType();
        // An exact-class match here overrides every rule below, including the defaults and the
        // container handling.
        Supplier<?> supplier = randomFns.get(clazz);
        if (supplier != null) {
            return (T) supplier.get();
        }
        if (type.isFlat()) {
            if (ReflectUtil.isSubOrEq(clazz, Map.class)) {  // 容器类型
                Map<Object, Object> map;
                if (clazz.equals(EnumMap.class)) {
                    // EnumMap needs its key class up front, so a non-enum key parameter is
                    // replaced by the placeholder enum.
                    map = new EnumMap(getEnumType(type.getParameterType(0)));
                } else if (ReflectUtil.isSubOrEq(HashMap.class, clazz)) {
                    map = new HashMap<>();
                } else {
                    map = (Map<Object, Object>) ReflectUtil.newInstance(clazz);
                }
                // Key and value come from recursive calls on the first and second type parameters.
                map.put(randomValue(type.getParameterType(0)),
                        randomValue(type.getParameterType(1)));
                return (T) map;
            } else if (ReflectUtil.isSubOrEq(clazz, CharSequence.class)) {  // String类型
                // The supplier is looked up through both the registered and default tables, and
                // its result is cast to String, so a registered String supplier must return a
                // String.
                String s = (String) MapUtil.get(String.class, randomFns, DEFAULT_FNS).get();
                // A String is returned whenever it fits the requested class; CharSequence classes
                // other than the two builders fall through to the exception.
                if (ReflectUtil.isSubOrEq(String.class, clazz)) {
                    return (T) s;
                } else if (clazz.equals(StringBuilder.class)) {
                    return (T) new StringBuilder(s);
                } else if (clazz.equals(StringBuffer.class)) {
                    return (T) new StringBuffer(s);
                }
            } else if (ReflectUtil.isSubOrEq(clazz, Enum.class)) {  // 枚举类型
                return (T) randomEnum(type);
            } else if (clazz.isPrimitive() || ReflectUtil.isBoxedClass(clazz)
                    || clazz.equals(BigDecimal.class) || clazz.equals(BigInteger.class)) { // 基本类型 数字类型
                // Primitive and boxed forms share one default supplier per pair, so int and
                // Integer draw from the same range.
                return (T) MapUtil.get(clazz, randomFns, DEFAULT_FNS).get();
            } else if (clazz.equals(Date.class)) {  // 时间类型
                // Date and time values are the current moment, not random ones.
                return (T) new Date();
            } else if (ReflectUtil.isSubOrEq(clazz, Temporal.class)) {
                // Temporal kinds other than these three fall through to the exception.
                if (clazz.equals(LocalDateTime.class)) {
                    return (T) LocalDateTime.now();
                } else if (clazz.equals(LocalDate.class)) {
                    return (T) LocalDate.now();
                } else if (clazz.equals(LocalTime.class)) {
                    return (T) LocalTime.now();
                }
            }
        } else {
            // Collections and arrays are handled only when the type is not flat.
            if (ReflectUtil.isSubOrEq(clazz, Collection.class)) {
                if (clazz.equals(EnumSet.class)) {
                    // EnumSet.of takes at least one constant, so the set holds exactly the one
                    // chosen constant.
                    Object enumConstant = randomEnum(type.getParameterType(0));
                    return (T) EnumSet.of((Enum) enumConstant);
                } else {
                    Collection<Object> collection;
                    if (ReflectUtil.isSubOrEq(HashSet.class, clazz)) {
                        collection = new HashSet<>();
                    } else if (ReflectUtil.isSubOrEq(ArrayList.class, clazz)) {
                        collection = new ArrayList<>();
                    } else {
                        collection = (Collection<Object>) ReflectUtil.newInstance(clazz);
                    }
                    collection.add(randomValue(type.getParameterType(0)));
                    return (T) collection;
                }
            } else if (clazz.isArray()) {
                ObjectType componentType = type.getComponentType();
                // A length-one array of the component class, filled in slot 0 by a recursive call.
                Object array = Array.newInstance(componentType.getType(), 1);
                ArrayUtil.set(array, 0, randomValue(componentType));
                return (T) array;
            }
            // Each resolved field is filled by its own recursive call, so every nested field type
            // must itself be generatable or the whole call throws.
            if (ReflectUtil.hasNoArgsConstructor(clazz)) {
                T instance = (T) type.newInstance();
                for (ObjectField objectField : type.resolveFields().values()) {
                    Object value = randomValue(objectField.getType());
                    ReflectUtil.setValue(instance, objectField.getField(), value);
                }
                return instance;
            }
        }
        // Reached by any type that no branch returned for, for example a non-flat class without a
        // no-arg constructor.
        throw new IllegalArgumentException("unregistered type: " + clazz);
    }

    public <E extends Enum<E>> E randomEnum(ObjectType type) {
        Class<?> clazz = type.getType();
        // The placeholder enum has a single constant, so a non-enum type always yields UNKNOWN.
        if (!clazz.isEnum()) {
            clazz = DefaultInstances.UnknownEnum.class;
        }
        return (E) RandomUtil.chooseOne(clazz.getEnumConstants());
    }

    @SuppressWarnings("unchecked")
    private static <E extends Enum<E>> Class<E> getEnumType(ObjectType type) {
        Class<?> clazz = type.getType();
        if (!clazz.isEnum()) {
            clazz = DefaultInstances.UnknownEnum.class;
        }
        return (Class<E>) clazz;
    }

    /**
     * Replaces any earlier supplier for the same class; randomValue finds it only on an exact
     * class match.
     */
    public void register(Class<?> clazz, Supplier<?> fn) {
        randomFns.put(clazz, fn);
    }

    /**
     * Declared before the static block so that it is already assigned when the block runs, because
     * static initializers execute in textual order.
     */
    private static final Map<Class<?>, Supplier<?>> DEFAULT_FNS = new HashMap<>();

    static {
        // The int range runs from 65536 (1 << 16) to Integer.MAX_VALUE; the long and double ranges
        // start at 4294967296 (1L << 32).
        registerDefault(int.class, Integer.class,
                () -> RandomUtil.randi(1 << 16, Integer.MAX_VALUE));
        registerDefault(long.class, Long.class,
                () -> RandomUtil.randi(1L << 32, Long.MAX_VALUE));
        registerDefault(double.class, Double.class,
                () -> RandomUtil.rand(1L << 32, Double.MAX_VALUE));
        registerDefault(float.class, Float.class,
                () -> (float) RandomUtil.rand(0., Float.MAX_VALUE));
        registerDefault(boolean.class, Boolean.class,
                () -> RandomUtil.rand() > 0.5);
        // Byte and short are drawn as doubles from 0 up to the type maximum and truncated by the
        // narrowing cast.
        registerDefault(byte.class, Byte.class,
                () -> (byte) RandomUtil.rand(0., Byte.MAX_VALUE));
        registerDefault(short.class, Short.class,
                () -> (short) RandomUtil.rand(0., Short.MAX_VALUE));
        // Characters come from the code range '0' (48) to 'z' (122).
        registerDefault(char.class, Character.class,
                () -> (char) RandomUtil.randi('0', 'z'));
        // The product of two doubles, each drawn from 2^32 upward, can exceed Double.MAX_VALUE,
        // which BigDecimal can still represent.
        registerDefault(BigDecimal.class,
                () -> BigDecimal.valueOf(RandomUtil.rand(1L << 32, Double.MAX_VALUE))
                        .multiply(
                                BigDecimal.valueOf(RandomUtil.rand(1L << 32, Double.MAX_VALUE))));
        // Both factors are at least 2^32, so the product is at least 2^64 and would overflow a
        // long; BigInteger multiplication avoids that.
        registerDefault(BigInteger.class,
                () -> BigInteger.valueOf(RandomUtil.randi(1L << 32, Long.MAX_VALUE))
                        .multiply(BigInteger.valueOf(RandomUtil.randi(1L << 32, Long.MAX_VALUE))));
        // The length is drawn by randi(1, 16), and the characters are picked by choose72.
        registerDefault(String.class, () -> RandomUtil.choose72(RandomUtil.randi(1, 16)));
        registerDefault(void.class, () -> null);
        registerDefault(Void.class, () -> null);
    }

    private static void registerDefault(Class<?> clazz, Supplier<?> fn) {
        DEFAULT_FNS.put(clazz, fn);
    }

    /**
     * Registers one supplier under both the primitive class and its wrapper.
     */
    private static void registerDefault(Class<?> primary, Class<?> box, Supplier<?> fn) {
        registerDefault(primary, fn);
        registerDefault(box, fn);
    }
}
