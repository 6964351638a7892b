package com.elrirel.utils;

/**
 * Listeners of one kind. A {@link Visitor} carries one notification and is handed each listener
 * in turn, together with an optional argument.
 */
public class ListenerList {

    public interface Visitor<T> {
        void visit(T listener, Object obj);
    }
}
