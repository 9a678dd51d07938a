/*
 * Reflection helpers that classify classes, produce default values and instances, and collect
 * instance members. isFlat decides whether a class is treated as a bean with members. The two
 * retrieve methods walk the class hierarchy through one shared helper. newInstance and setValue
 * switch off access checks and wrap reflective failures in IllegalStateException.
 */
package org.dallelia.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class ReflectUtil {

    /**
     * Void is included, so void's wrapper counts as boxed; primitive classes such as int.class are
     * not in the set.
     */
    private static final Set<Class<?>> BOXED_CLASSES = Set.of(Boolean.class, Byte.class,
            Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class,
            Void.class);

    private ReflectUtil() {}

    /**
     * True when sub is sup or a subtype of it.
     */
    public static boolean isSubOrEq(Class<?> sub, Class<?> sup) {
        return sup.isAssignableFrom(sub);
    }

    public static boolean isBoxedClass(Class<?> clazz) {
        return BOXED_CLASSES.contains(clazz);
    }

    /**
     * Flat types never get members: primitives, enums, Map and CharSequence types, and the JDK's
     * own classes other than arrays and Collection types. Everything else is a bean.
     */
    public static boolean isFlat(Class<?> clazz) {
        // Checked first so that Collection types are not flat, even JDK ones such as
        // java.util.ArrayList, whose name would pass the java. test below.
        if (clazz.isArray() || isSubOrEq(clazz, Collection.class)) {
            return false;
        }
        return clazz.isPrimitive() || isSubOrEq(clazz, Enum.class) || isSubOrEq(clazz, Map.class)
                || isSubOrEq(clazz, CharSequence.class) || clazz.getName().startsWith("java.");
    }

    public static Class<?> getArrayClass(Class<?> componentType) {
        return componentType.arrayType();
    }

    /**
     * The default value of a primitive type: 0, 0L, 0.0, false, '\0' and so on.
     */
    public static Object getZeroValue(Class<?> primitiveType) {
        // A fresh one-element array of a primitive type is zero-filled, so slot 0 holds the boxed
        // default, e.g. Integer 0 for int.class.
        return Array.get(Array.newInstance(primitiveType, 1), 0);
    }

    public static boolean hasNoArgsConstructor(Class<?> clazz) {
        try {
            // getDeclaredConstructor also finds non-public constructors, matching what newInstance
            // can call.
            clazz.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Calls the no-argument constructor, non-public ones too.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            // Needed for private or package-private constructors; without it
            // constructor.newInstance throws IllegalAccessException, which the catch wraps.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException covers a missing constructor, an abstract class and a
            // constructor that throws.
            throw new IllegalStateException("cannot instantiate " + clazz, e);
        }
    }

    public static void setValue(Object target, Field field, Object value) {
        try {
            // A value of the wrong type makes field.set throw IllegalArgumentException, which is
            // not caught here.
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot set " + field, e);
        }
    }

    public static List<Field> retrieveNoStaticFields(Class<?> clazz) {
        return retrieveNoStatic(clazz, Class::getDeclaredFields);
    }

    public static List<Method> retrieveNoStaticMethods(Class<?> clazz) {
        return retrieveNoStatic(clazz, Class::getDeclaredMethods);
    }

    /**
     * Superclasses first, up to but not including Object.
     */
    private static <M extends Member> List<M> retrieveNoStatic(Class<?> clazz,
                                                               Function<Class<?>, M[]> members) {
        List<M> result = new ArrayList<>();
        // getSuperclass returns null for an interface, so an interface contributes only its own
        // members.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<M> declared = new ArrayList<>();
            for (M member : members.apply(c)) {
                if (!Modifier.isStatic(member.getModifiers())) {
                    declared.add(member);
                }
            }
            // Each class's block is prepended, so superclass members come first and each class
            // keeps its reflection order; for B extends A the list holds A's members, then B's.
            result.addAll(0, declared);
        }
        return result;
    }
}
