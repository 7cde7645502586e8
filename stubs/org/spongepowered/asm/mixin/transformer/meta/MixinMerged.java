/*
 * Stand-in for sponge-mixin's MixinMerged, which this class shadows: the served jar's annotation
 * has no sessionId and may not mark fields, as the merged engine's annotations do.
 */
package org.spongepowered.asm.mixin.transformer.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface MixinMerged {
	String mixin();

	int priority();

	String sessionId();
}
