package reader;

/**
 * Marks the hooks that take part in parsing (type resolvers, setters).
 */
public interface ParserBase {
}
