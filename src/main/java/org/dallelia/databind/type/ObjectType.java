/*
 * Describes a Java type as a raw class plus type arguments, or as an array over a component
 * ObjectType, and compares instances by that structure. Type-variable bindings, fields and methods
 * are built lazily under the instance lock and published only when complete. resolveStoredType
 * makes instances canonical through a shared static cache and eagerly resolves each newly stored
 * type, so storing one type walks every type reachable through its fields and methods.
 */
package org.dallelia.databind.type;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.dallelia.common.util.CollectionUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;

@Slf4j
public class ObjectType implements Type {

    /**
     * The raw class; for an array type this is the array class derived from the component, not the
     * component class.
     */
    final Class type;
    final ObjectType[] parameterTypes;
    final ObjectType componentType; // isArray == true
    /**
     * Computed once by ReflectUtil.isFlat; when true, resolveFields and resolveMethods never build
     * their maps and return null.
     */
    final transient boolean flat;
    final transient Object emptyArray;

    /**
     * Filled lazily under the instance lock and set only when whole; volatile so the unlocked null
     * check sees a published map.
     */
    transient volatile Map<String, ObjectType> typeVars;
    transient volatile Map<Field, ObjectField> fields;
    transient volatile Map<Method, ObjectMethod> methods;

    /**
     * Shared fallback for unbound type variables and missing type arguments.
     */
    public static final ObjectType OBJECT = new ObjectType(Object.class);
    public static final ObjectType[] EMPTY_ARRAY = {};

    /**
     * Canonical instances keyed by structural equality, each mapped to itself, so equal types
     * reached from different members share one instance and its resolved maps.
     */
    private static final Map<ObjectType, ObjectType> OBJECT_TYPE_CACHE = new ConcurrentHashMap<>(256);

    /**
     * The parameterTypes array is kept as passed, not copied.
     */
    public ObjectType(Class<?> type, ObjectType... parameterTypes) {
        this.type = type;
        this.parameterTypes = parameterTypes;
        this.componentType = null;
        this.emptyArray = null;
        this.flat = ReflectUtil.isFlat(type);
    }

    /**
     * Builds the array type over componentType; parameterTypes stays null and emptyArray holds a
     * zero-length array of the component class.
     */
    public ObjectType(ObjectType componentType) {
        Class<?> componentClass = componentType.type;
        this.type = ReflectUtil.getArrayClass(componentClass);
        this.parameterTypes = null;
        this.componentType = componentType;
        this.emptyArray = Array.newInstance(componentClass, 0);
        this.flat = ReflectUtil.isFlat(type);
    }

    public boolean isArray() {
        return componentType != null;
    }

    /**
     * Array types return the same zero-length array on every call; the collection interfaces map
     * to ArrayList, HashSet and HashMap, and any other class goes to ReflectUtil.
     */
    public Object newInstance() {
        if (isArray()) {
            return emptyArray;
        }
        if (type.equals(Collection.class) || type.equals(List.class)) {
            return new ArrayList<>();
        }
        if (type.equals(Set.class)) {
            return new HashSet<>();
        }
        if (type.equals(Map.class)) {
            return new HashMap<>();
        }
        if (type.isPrimitive()) {
            return ReflectUtil.getZeroValue(type);
        }
        return ReflectUtil.newInstance(type);
    }

    /**
     * OBJECT is the fallback passed to CollectionUtil.elementAt for the requested index.
     */
    public ObjectType getParameterType(int index) {
        return CollectionUtil.elementAt(parameterTypes, index, OBJECT);
    }

    /**
     * Recurses through components and arguments, e.g. an array of List with String gives
     * "List<String>[]", and Map with String and Integer gives "Map<String, Integer>".
     */
    public String getSimpleName() {
        if (isArray()) {
            return componentType.getSimpleName() + "[]";
        }
        String typeName = type.getSimpleName();
        if (ObjectUtil.isEmpty(parameterTypes)) {
            return typeName;
        }
        String s = Arrays.stream(parameterTypes)
                .map(ObjectType::getSimpleName)
                .collect(Collectors.joining(", "));
        return typeName + '<' + s + '>';
    }

    /**
     * Same shape as getSimpleName with qualified names, e.g. "java.util.List<java.lang.String>".
     */
    public String getName() {
        if (isArray()) {
            return componentType.getName() + "[]";
        }
        String typeName = type.getName();
        if (ObjectUtil.isEmpty(parameterTypes)) {
            return typeName;
        }
        String s = Arrays.stream(parameterTypes)
                .map(ObjectType::getName)
                .collect(Collectors.joining(", "));
        return typeName + '<' + s + '>';
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, Arrays.hashCode(parameterTypes), componentType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObjectType objectType = (ObjectType) o;
        return Objects.equals(type, objectType.type)
                && Arrays.equals(parameterTypes, objectType.parameterTypes)
                && Objects.equals(componentType, objectType.componentType);
    }

    /**
     * The unlocked read returns an already published map; the second check inside the lock stops
     * two threads from both building it.
     */
    public Map<String, ObjectType> resolveTypeVars() {
        if (typeVars != null) {
            return typeVars;
        }
        synchronized (this) {
            if (typeVars == null) {
                initTypeVars();
            }
        }
        return typeVars;
    }

    /**
     * Pairs each declared type variable with the argument at the same position, e.g. Map with
     * String and Integer gives {K=String, V=Integer}; a missing argument takes the OBJECT default,
     * and each value goes through resolveStoredType so it is the cached instance. An empty map is
     * still published, so later calls skip this work.
     */
    private void initTypeVars() {
        Map<String, ObjectType> typeVars = new LinkedHashMap<>();
        TypeVariable<Class>[] tvs = type.getTypeParameters();
        if (ObjectUtil.isEmpty(tvs)) {
            this.typeVars = typeVars;
            return;
        }
        int i = 0;
        for (TypeVariable<Class> tv : tvs) {
            ObjectType parameterType = CollectionUtil.elementAt(
                    parameterTypes, i++, OBJECT);
            parameterType = resolveStoredType(parameterType);
            typeVars.put(tv.getName(), parameterType);
        }
        this.typeVars = typeVars;
    }

    /**
     * The type is put in the cache before initFields, so when a field's type refers back to this
     * type, resolveStoredType finds the cached entry and stops instead of recursing without end.
     */
    public Map<Field, ObjectField> resolveFields() {
        if (fields == null && !flat) {
            synchronized (this) {
                if (fields == null) {
                    OBJECT_TYPE_CACHE.putIfAbsent(this, this);
                    initFields();
                }
            }
            return fields;
        }
        return fields;
    }

    /**
     * Each field's generic type is resolved against this type's bindings in TypeUtil.fromField;
     * the map is published only when full.
     */
    private void initFields() {
        List<Field> typeFields = ReflectUtil.retrieveNoStaticFields(type);
        Map<Field, ObjectField> fields = new LinkedHashMap<>(typeFields.size());
        for (Field field : typeFields) {
            ObjectField objectField = TypeUtil.fromField(field, this);
            fields.put(field, objectField);
        }
        this.fields = fields;
    }

    /**
     * Mirrors resolveFields: flat types return null, and the cache entry added before initMethods
     * lets member types that point back here stop at the cached instance.
     */
    public Map<Method, ObjectMethod> resolveMethods() {
        if (methods == null && !flat) {
            synchronized (this) {
                if (methods == null) {
                    OBJECT_TYPE_CACHE.putIfAbsent(this, this);
                    initMethods();
                }
            }
            return methods;
        }
        return methods;
    }

    private void initMethods() {
        List<Method> typeMethods = ReflectUtil.retrieveNoStaticMethods(type);
        Map<Method, ObjectMethod> methods = new LinkedHashMap<>(typeMethods.size());
        for (Method method : typeMethods) {
            ObjectMethod objectMethod = TypeUtil.fromMethod(method, this);
            methods.put(method, objectMethod);
        }
        this.methods = methods;
    }

    /**
     * Converts a reflected type using this type's variable bindings, then stores it; e.g. a field
     * declared T in Box, read on Box with String, yields String.
     */
    public ObjectType resolveStoredType(Type genericType) {
        ObjectType objectType = TypeUtil.fromType(genericType, resolveTypeVars());
        return resolveStoredType(objectType);
    }

    /**
     * On a miss the type is stored before its members are resolved, so cycles such as a class with
     * a field of its own type end at the cached entry; on a hit the earlier instance replaces the
     * argument.
     */
    public ObjectType resolveStoredType(ObjectType objectType) {
        ObjectType existingObjectType = OBJECT_TYPE_CACHE.get(objectType);
        if (existingObjectType != null) {
            objectType = existingObjectType;
        } else {
            OBJECT_TYPE_CACHE.put(objectType, objectType);
            objectType.resolveTypeVars();
            objectType.resolveFields();
            objectType.resolveMethods();
        }
        return objectType;
    }

    public Class getType() {
        return type;
    }

    public ObjectType[] getParameterTypes() {
        return parameterTypes;
    }

    public ObjectType getComponentType() {
        return componentType;
    }

    public boolean isFlat() {
        return flat;
    }

    public Object getEmptyArray() {
        return emptyArray;
    }

}
