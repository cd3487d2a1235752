/*
 * Lets the picker adapter read and set an entity's enabled flag.
 */
package net.dorlavan.komunikator2.components;

public interface OptionalEntity {
    public void setEnabled(boolean enabled);
    public boolean getEnabled();
}
