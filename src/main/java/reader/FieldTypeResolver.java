/*
 * Parser hook picking the Java type for a field of the current object.
 */
package reader;

import java.lang.reflect.Type;

public interface FieldTypeResolver extends ParserBase {
    Type getFieldType(Object currentObejct, String fieldName);
}
