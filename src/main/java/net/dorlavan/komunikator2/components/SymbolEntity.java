/*
 * Exposes the symbol a component holds through one getter.
 */
package net.dorlavan.komunikator2.components;

import net.dorlavan.komunikator2.Symbol;

public interface SymbolEntity  {
	/**
	 * @return the symbol
	 */
	public Symbol getSymbol();
}
