/*
 * Declares a method annotation kept at run time that lists element names. ClientProtocol reads it
 * by index and names any argument beyond the list by its position.
 */
package api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The element names of a web service call's parameters, in the order of the values passed to
 * Invoke. Read by ClientProtocol at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParameterNames {
	public String[] value();
}
