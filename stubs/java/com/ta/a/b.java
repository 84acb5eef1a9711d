/*
 * Stand-in for the app framework's field annotation (obfuscated com.ta.a.b). BaseActivity and
 * BaseFragment read it at run time: a View field carrying it gets the screen as click listener.
 */
package com.ta.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b {
}
