package org.dallelia.databind.type;

import java.lang.reflect.Parameter;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class ObjectParameter {
    private Parameter parameter;
    /**
     * Built through the declaring type's resolveStoredType, so equal types share one cached
     * instance.
     */
    private ObjectType type;
    // back reference to the owning method, left out to avoid endless recursion
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private ObjectMethod declaringMethod;
}
