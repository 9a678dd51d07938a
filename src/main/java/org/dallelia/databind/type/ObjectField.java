package org.dallelia.databind.type;

import java.lang.reflect.Field;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class ObjectField {
    private Field field;
    /**
     * The field's type in the declaring type's bindings, interned through its resolveStoredType.
     */
    private ObjectType type;
    private ObjectType declaringType;
}
