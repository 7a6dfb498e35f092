/*
 * Decimal formats for money amounts whose digits and symbols follow a locale and its currency.
 */
package com.calvino.timecontrol.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MonetaryFormat extends DecimalFormat {
	
	private static final long serialVersionUID = 1L;
	
	private MonetaryFormat(Locale locale, String pattern) {
		super(pattern, new DecimalFormatSymbols(locale));
		// Fraction digits come from the currency of the given locale, e.g. two for US dollars.
		setMinimumFractionDigits(getCurrency().getDefaultFractionDigits());
		setMaximumFractionDigits(getCurrency().getDefaultFractionDigits());
	}
    
    public String formatWithCcy(double amount) {
    	// Prefixes the currency's ISO code, e.g. "USD 1,234.50".
    	return getCurrency() + " " + format(amount);
    }
    
    public static MonetaryFormat getDefaultInstance() {
    	return new MonetaryFormat(Locale.getDefault(), ",##0");
    }
    
    public static MonetaryFormat getInstanceForEdit() {
    	// US symbols and no grouping give plain text such as 1234.50.
    	return new MonetaryFormat(Locale.US, "###0");
    }
    
}
