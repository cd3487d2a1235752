/*
 * Sorts symbols by usage count, highest first; equal counts compare 0.
 */
package net.dorlavan.komunikator2.util;

import java.util.Comparator;

import net.dorlavan.komunikator2.Symbol;

public class UsageComparator implements Comparator<Symbol> {
	@Override
	public int compare(Symbol symbol, Symbol symbol2) {
		if(symbol.getUsageCnt() > symbol2.getUsageCnt()) {
			// Returning -1 for the larger count puts 5 before 2.
			return -1;
		} else if(symbol.getUsageCnt() < symbol2.getUsageCnt()) {
			return 1;
		} else {
			return 0;
		}
	}
}
