/*
 * Stand-in for sponge-mixin's Invoker, which this class shadows: the served jar's annotation has no
 * target, which the merged engine's annotations give.
 */
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Invoker {
	/** The name of a method of the target class. */
	String value() default "";

	String target();
}
