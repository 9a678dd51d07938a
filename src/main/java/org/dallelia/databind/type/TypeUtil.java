/*
 * Converts reflection types into ObjectType values and builds ObjectField and ObjectMethod
 * wrappers. Class inputs become plain or array types, and generic Type inputs are walked
 * recursively, with type variables replaced from a name-to-ObjectType map. The field and method
 * builders resolve every member type through the declaring ObjectType's resolveStoredType, so
 * results share the cached instances and the declaring type's bindings.
 */
package org.dallelia.databind.type;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dallelia.common.util.ObjectUtil;

public final class TypeUtil {

    private TypeUtil() {}

    // ~ create from Class
    // ------------------------------------------------------------------------------

    public static ObjectType fromType(Class<?> type, Type... parameterTypes) {
        // Null or empty arguments become EMPTY_ARRAY; otherwise each argument is converted with no
        // bindings, so a TypeVariable argument becomes Object.
        if (ObjectUtil.isEmpty(parameterTypes)) {
            return fromType(type, ObjectType.EMPTY_ARRAY);
        }
        return fromType(type, Arrays.stream(parameterTypes)
                .map(TypeUtil::fromType)
                .toArray(ObjectType[]::new));
    }

    public static ObjectType fromType(Class<?> type) {
        return fromType(type, ObjectType.EMPTY_ARRAY);
    }

    public static ObjectType fromType(Class<?> type, ObjectType... parameterTypes) {
        // Array classes ignore parameterTypes and become an array over their component, recursing
        // for nested arrays, e.g. int[][] becomes an array over int[] over int.
        if (!type.isArray()) {
            return new ObjectType(type, parameterTypes);
        }
        return arrayType(type.getComponentType());
    }

    // ~ create from Type
    // ------------------------------------------------------------------------------

    public static ObjectType fromType(Type type) {
        // With no bindings, any type variable met becomes Object.
        return fromType(type, Collections.emptyMap());
    }

    public static ObjectType fromType(Type type, Map<String, ObjectType> typeVars) {
        // Keeps the raw class and converts each actual argument with the same bindings, e.g.
        // List<T> with {T=String} gives List<String>.
        if (type instanceof ParameterizedType) {
            ParameterizedType genericType = (ParameterizedType) type;
            Class<?> rawType = (Class) genericType.getRawType();
            ObjectType[] parameterTypes = getTypeArguments(genericType, typeVars);
            return new ObjectType(rawType, parameterTypes);
        }

        // The component is converted first, then wrapped, e.g. T[] with {T=Integer} gives an array
        // over Integer.
        if (type instanceof GenericArrayType) {
            GenericArrayType genericType = (GenericArrayType) type;
            Type genericComponentType = genericType.getGenericComponentType();
            ObjectType componentType = fromType(genericComponentType, typeVars);
            return new ObjectType(componentType);
        }

        // A plain Class has no variables to bind, so the map is not passed on.
        if (type instanceof Class) {
            Class<?> clazz = (Class<?>) type;
            return fromType(clazz);
        }

        // ObjectType itself implements Type, so already-built values pass through unchanged.
        if (type instanceof ObjectType) {
            return (ObjectType) type;
        }

        // Looked up by name only, so a method's own variable, such as E in <E> E get(), is absent
        // from a class's bindings and becomes Object.
        if (type instanceof TypeVariable) {
            TypeVariable<?> tv = (TypeVariable<?>) type;
            return typeVars.getOrDefault(tv.getName(), ObjectType.OBJECT);
        }

        // Any other Type, such as a wildcard like ? extends Number, becomes Object.
        return new ObjectType(Object.class);
    }

    private static ObjectType[] getTypeArguments(ParameterizedType parameterizedType,
                                                 Map<String, ObjectType> typeVars) {
        Type[] arguments = parameterizedType.getActualTypeArguments();
        int size = arguments.length;
        ObjectType[] types = new ObjectType[size];
        for (int i = 0; i < size; i++) {
            types[i] = fromType(arguments[i], typeVars);
        }
        return types;
    }

    public static ObjectType arrayType(Class<?> componentType) {
        return arrayType(fromType(componentType));
    }

    public static ObjectType arrayType(ObjectType componentObjectType) {
        return new ObjectType(componentObjectType);
    }

    // ~ object field
    // ------------------------------------------------------------------------------

    public static ObjectField fromField(Field field, ObjectType declaringType) {
        // The field's generic type is resolved and cached through the declaring type, so a field
        // declared T takes that type's binding for T.
        ObjectField objectField = new ObjectField();
        ObjectType objectType = declaringType.resolveStoredType(field.getGenericType());
        objectField.setField(field);
        objectField.setType(objectType);
        objectField.setDeclaringType(declaringType);
        return objectField;
    }

    // ~ object method
    // ------------------------------------------------------------------------------

    public static ObjectMethod fromMethod(Method method) {
        // The declaring class is wrapped with no type arguments, so its type variables get no
        // supplied bindings.
        return fromMethod(method, fromType(method.getDeclaringClass()));
    }

    public static ObjectMethod fromMethod(Method method, ObjectType declaringType) {
        ObjectMethod objectMethod = new ObjectMethod();
        // Return, exception and parameter types all resolve through declaringType, so class
        // variables take its bindings and method-level variables become Object.
        ObjectType returnType = declaringType.resolveStoredType(method.getGenericReturnType());
        List<ObjectType> exceptionTypes = Arrays.stream(method.getGenericExceptionTypes())
                .map(declaringType::resolveStoredType)
                .collect(Collectors.toList());
        Parameter[] parameters = method.getParameters();
        Type[] genericParameterTypes = method.getGenericParameterTypes();
        int n = parameters.length;
        List<ObjectParameter> objectParameters = new ArrayList<>(n);
        // Parameters and generic parameter types are paired by index; each parameter gets its back
        // reference to objectMethod before the method's own fields are set.
        for (int i = 0; i < n; i++) {
            ObjectParameter objectParameter = new ObjectParameter();
            objectParameter.setParameter(parameters[i]);
            objectParameter.setType(declaringType.resolveStoredType(genericParameterTypes[i]));
            objectParameter.setDeclaringMethod(objectMethod);
            objectParameters.add(objectParameter);
        }
        objectMethod.setMethod(method);
        objectMethod.setReturnType(returnType);
        objectMethod.setParameters(objectParameters);
        objectMethod.setExceptionTypes(exceptionTypes);
        objectMethod.setDeclaringType(declaringType);
        return objectMethod;
    }

}
