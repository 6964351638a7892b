/*
 * Contract turning the parser's current JSON value into the requested type.
 */
package reader;

import java.lang.reflect.Type;

import com.alibaba.fastjson.parser.DefaultJSONParser;

public interface Deserializer {

    <T> T deserialize(DefaultJSONParser jsonParser, Type type, Object fieldName);
}
