/*
 * Holds one reflected method together with its return, parameter, exception and declaring types as
 * ObjectType values, with Lombok-generated accessors, equality and toString.
 */
package org.dallelia.databind.type;

import java.lang.reflect.Method;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class ObjectMethod {
    private Method method;
    private ObjectType returnType;
    private List<ObjectParameter> parameters;
    private List<ObjectType> exceptionTypes;
    private ObjectType declaringType;
}
