package reader;

import java.lang.reflect.Type;

import parser.JsonParser;

/**
 * Parses the next value from the parser into an instance of type.
 */
public interface Deserializer {

    <T> T deserialize(JsonParser jsonParser, Type type, Object fieldName);
}
