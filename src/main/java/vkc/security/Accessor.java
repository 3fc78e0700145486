package vkc.security;

/**
 *
 * This Interface can be added to every Class, that "needs" Access-Control.
 *
 */
public interface Accessor {
	public abstract String getAccessorName();

	public abstract Integer getAccessorId();
}
