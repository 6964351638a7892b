/*
 * A three-argument callback whose result type comes first, followed by the three argument types.
 */
package functions;

/**
 * Receives an uploaded file (its temporary path, its name and the request's parameters); the
 * first type parameter is the result type (true when the file was taken).
 */
public interface FileUploadCallback<R, A, B, C> {
    R call(A first, B second, C third);
}
