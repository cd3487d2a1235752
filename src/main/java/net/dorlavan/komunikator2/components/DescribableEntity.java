/*
 * Contract for entities exposing an id and a display name.
 */
package net.dorlavan.komunikator2.components;

public interface DescribableEntity {
	Long getId();
	String getName();
}
