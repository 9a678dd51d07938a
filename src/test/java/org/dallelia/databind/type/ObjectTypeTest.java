/*
 * Tests ObjectType and TypeUtil: building types from classes, reflected generic Types and type
 * arguments, naming them, and equality between types built in different ways. It also covers
 * resolving a generic type's variables, fields and methods in its bindings, interning of field
 * types and self-references, threads racing on first resolution, and newInstance by kind. The
 * nested classes are fixtures whose members supply the reflected Types.
 */
package org.dallelia.databind.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class ObjectTypeTest {

    /**
     * T appears bare, inside List and in methods, while names never uses T.
     */
    static class Box<T> {
        T value;
        List<T> values;
        List<String> names;

        T get() throws IOException {
            return value;
        }

        void put(T item, int count) {}
    }

    /**
     * Node refers to itself, so resolving its field type means resolving Node again.
     */
    static class Node {
        Node next;
    }

    static class Holder {
        Map<String, List<Integer>> map;
        List<String>[] lists;
        List<?> any;
    }

    /**
     * Its only constructor takes an argument, so newInstance has nothing to call.
     */
    static class NoDefault {
        NoDefault(int x) {}
    }

    private static final ObjectType STRING = TypeUtil.fromType(String.class);

    /**
     * getGenericType keeps the type arguments that getType erases.
     */
    private static Type generic(String field) throws NoSuchFieldException {
        return Holder.class.getDeclaredField(field).getGenericType();
    }

    @Test
    void describesClassesAndGenericTypes() throws Exception {
        ObjectType map = TypeUtil.fromType(Map.class, String.class,
                TypeUtil.fromType(List.class, Integer.class));
        assertEquals("Map<String, List<Integer>>", map.getSimpleName());
        assertEquals("java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>",
                map.getName());
        // A reflected ParameterizedType must equal the type built from classes and hash the same.
        assertEquals(map, TypeUtil.fromType(generic("map")));
        assertEquals(map.hashCode(), TypeUtil.fromType(generic("map")).hashCode());
        assertEquals(map, TypeUtil.fromType(Map.class, STRING,
                TypeUtil.fromType(List.class, TypeUtil.fromType(Integer.class))));
        // Index 2 lies past Map's two arguments and gives OBJECT instead of throwing.
        assertSame(ObjectType.OBJECT, map.getParameterType(2));

        ObjectType lists = TypeUtil.fromType(generic("lists"));
        assertTrue(lists.isArray());
        // getType is the erased class, List[] for List<String>[].
        assertEquals(List[].class, lists.getType());
        assertEquals("List<String>[]", lists.getSimpleName());
        assertEquals(TypeUtil.arrayType(int.class), TypeUtil.fromType(int[].class));
        // For an array type, parameter 0 is OBJECT even though the component is String.
        assertSame(ObjectType.OBJECT, TypeUtil.arrayType(STRING).getParameterType(0));

        Type t = Box.class.getTypeParameters()[0];
        // A type variable is looked up by name in the bindings map, and with no bindings it
        // becomes OBJECT.
        assertEquals(STRING, TypeUtil.fromType(t, Map.of("T", STRING)));
        assertEquals(ObjectType.OBJECT, TypeUtil.fromType(t));
        // An unbound variable and a wildcard argument both become Object, so List<T> and List<?>
        // each equal List<Object>.
        assertEquals(TypeUtil.fromType(List.class, Object.class), TypeUtil.fromType(List.class, t));
        assertEquals(TypeUtil.fromType(List.class, Object.class),
                TypeUtil.fromType(generic("any")));
    }

    @Test
    void resolvesMembersInTheTypesBindings() throws Exception {
        // The single argument binds K, and the missing V defaults to OBJECT.
        assertEquals(Map.of("K", STRING, "V", ObjectType.OBJECT),
                TypeUtil.fromType(Map.class, String.class).resolveTypeVars());

        ObjectType box = TypeUtil.fromType(Box.class, String.class);
        Map<Field, ObjectField> fields = box.resolveFields();
        ObjectField value = fields.get(Box.class.getDeclaredField("value"));
        assertEquals(STRING, value.getType());
        // Each ObjectField points back to the very ObjectType that resolved it.
        assertSame(box, value.getDeclaringType());
        ObjectType values = fields.get(Box.class.getDeclaredField("values")).getType();
        assertEquals(TypeUtil.fromType(List.class, String.class), values);
        // List<T> with T bound to String and the declared List<String> resolve to one interned
        // instance, so assertSame holds.
        assertSame(values, fields.get(Box.class.getDeclaredField("names")).getType());

        ObjectMethod put = box.resolveMethods()
                .get(Box.class.getDeclaredMethod("put", Object.class, int.class));
        assertEquals(TypeUtil.fromType(void.class), put.getReturnType());
        assertEquals(List.of(STRING, TypeUtil.fromType(int.class)),
                put.getParameters().stream().map(ObjectParameter::getType).toList());
        // A parameter links back to the same ObjectMethod instance.
        assertSame(put, put.getParameters().get(0).getDeclaringMethod());

        // fromMethod starts from the raw Box, so T is unbound and resolves to OBJECT, and the
        // declared throws clause becomes the exception types.
        ObjectMethod get = TypeUtil.fromMethod(Box.class.getDeclaredMethod("get"));
        assertEquals(ObjectType.OBJECT, get.getReturnType());
        assertEquals(List.of(TypeUtil.fromType(IOException.class)), get.getExceptionTypes());
        assertEquals(TypeUtil.fromType(Box.class), get.getDeclaringType());
    }

    @Test
    void selfReferenceResolvesToTheCachedType() throws Exception {
        Field nextField = Node.class.getDeclaredField("next");
        ObjectType next = TypeUtil.fromType(Node.class).resolveFields().get(nextField).getType();
        // Resolving next inside the resolved Node returns the same instance, so following the
        // self-reference builds no new type at each level.
        assertSame(next, next.resolveFields().get(nextField).getType());
    }

    @Test
    void threadsResolvingOneTypeSeeWholeMaps() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // Repeats the race many times to raise the chance that both threads overlap.
            for (int i = 0; i < 2000; i++) {
                ObjectType box = TypeUtil.fromType(Box.class, String.class);
                // The barrier releases both tasks together, so they resolve the same box at once.
                CyclicBarrier barrier = new CyclicBarrier(2);
                Callable<List<Integer>> sizes = () -> {
                    barrier.await();
                    return List.of(box.resolveTypeVars().size(), box.resolveFields().size(),
                            box.resolveMethods().size());
                };
                Future<List<Integer>> first = pool.submit(sizes);
                // Box<String> has one type variable, three fields and two methods; a thread that
                // saw a partly filled map would report smaller sizes.
                assertEquals(List.of(1, 3, 2), pool.submit(sizes).get());
                assertEquals(List.of(1, 3, 2), first.get());
            }
        } finally {
            // shutdownNow also interrupts a task left waiting at the barrier when an assertion
            // fails first.
            pool.shutdownNow();
        }
    }

    @Test
    void newInstanceByKind() {
        // The Collection and List interfaces give ArrayList, Set gives HashSet and Map gives
        // HashMap.
        assertInstanceOf(ArrayList.class, TypeUtil.fromType(Collection.class).newInstance());
        assertInstanceOf(ArrayList.class, TypeUtil.fromType(List.class).newInstance());
        assertInstanceOf(HashSet.class, TypeUtil.fromType(Set.class).newInstance());
        assertInstanceOf(HashMap.class, TypeUtil.fromType(Map.class).newInstance());
        // Primitive types give their zero value.
        assertEquals(0, TypeUtil.fromType(int.class).newInstance());
        assertEquals(false, TypeUtil.fromType(boolean.class).newInstance());
        ObjectType array = TypeUtil.fromType(String[].class);
        assertEquals(0, ((String[]) array.newInstance()).length);
        // An array type yields one shared empty array on every call.
        assertSame(array.newInstance(), array.newInstance());
        assertInstanceOf(Box.class, TypeUtil.fromType(Box.class).newInstance());
        // The missing no-argument constructor surfaces as IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> TypeUtil.fromType(NoDefault.class).newInstance());
    }
}
