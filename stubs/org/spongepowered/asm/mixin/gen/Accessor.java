/*
 * Stand-in for sponge-mixin's Accessor, which this class shadows: the served jar's annotation has no
 * target, which the merged engine's annotations give.
 */
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Accessor {
	/** The name of a field of the target class. */
	String value() default "";

	String target();
}
