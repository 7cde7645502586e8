/*
 * Stand-in for the host game's ReportedException: an error raised while ticking, with its cause.
 */
package net.minecraft;

public class ReportedException extends RuntimeException {
	public ReportedException(final Throwable cause) {
		super(cause);
	}
}
