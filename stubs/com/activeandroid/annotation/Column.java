// Stand-in for ActiveAndroid (not served by any registry): the @Column annotation, over Android's SQLite.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a Model field that is kept in a column of its table. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name() default "";

    boolean unique() default false;

    boolean index() default false;

    boolean notNull() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
