/*
 * Holds a one-constant placeholder enum that random generation substitutes for non-enum types.
 */
package org.dallelia.databind.instance;

public final class DefaultInstances {

   enum UnknownEnum {
      UNKNOWN
   }
}
