/*
 * Parser hook choosing the Java type for a named property.
 */
package reader;

import java.lang.reflect.Type;

public interface ExtraTypeResolver extends ParserBase {
    Type getType(Object currentObejct, String propertyName);
}
