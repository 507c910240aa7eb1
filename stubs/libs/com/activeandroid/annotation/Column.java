// Stand-in for ActiveAndroid: marks a model field stored in the named column.
package com.activeandroid.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Only name is declared, unlike ActiveAndroid's Column, which has more optional attributes.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();
}
