// Stand-in for ActiveAndroid: names the table of a model class.
package com.activeandroid.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ActiveAndroid's Table also names the id column; here rows always key on _id.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
