/*
 * Orders symbols alphabetically by name, using Croatian collation rules.
 */
package net.dorlavan.komunikator2.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import net.dorlavan.komunikator2.Symbol;

public class NameComparator implements Comparator<Symbol> {
	private Collator coll;
	private Locale locale;
	
	public NameComparator() {
		locale = new Locale("hr", "HR");
		coll = Collator.getInstance(locale);
	}
	
	@Override
	public int compare(Symbol symbol, Symbol symbol2) {
		// Primary strength counts only differences the collator ranks as primary, so names that
		// differ only by case compare 0.
		coll.setStrength(Collator.PRIMARY);
		return coll.compare(symbol.getName().toLowerCase(locale),
				symbol2.getName().toLowerCase(locale));
	}
}
