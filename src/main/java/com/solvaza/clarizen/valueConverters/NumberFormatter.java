/*
 * Formats doubles for display and normalises typed numbers for the server. format reads the user's
 * numeric format setting and narrows it for editors to a form without grouping. It then sets a
 * DecimalFormat's separators to match.
 */
package com.solvaza.clarizen.valueConverters;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.metadata.enums.DisplayType;
import com.solvaza.clarizen.data.metadata.enums.NumericFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumberFormatter {

	// this is the default format the server accept
	public static String convertToDefaultFormat(String str) {
		return str.replace(",", ".");
	}
	
	public static String format(Double number, int fractionSize, DisplayType displayType) {
    	DecimalFormat df = new DecimalFormat();
    	DecimalFormatSymbols symb = df.getDecimalFormatSymbols();
    	// A negative fractionSize keeps the formatter's default maximum number of fraction digits.
    	if (fractionSize > -1) df.setMaximumFractionDigits(fractionSize);

    	// The setting is 1-based, so setting 1 selects the first NumericFormat constant; 0 or a
    	// value past the last constant throws ArrayIndexOutOfBoundsException.
    	NumericFormat type = NumericFormat.values()[APP.userSettings().numericFormat - 1];
		// Editors get no grouping separator: thousands-dot with decimal-comma becomes decimal
		// comma only, while none and thousands-comma become decimal dot only.
		if (displayType == DisplayType.Editor) {
			switch (type) { // adapted to editors
				case NumericFormatNone:
				case NumericFormatThousandsCommaDecimalDot: type = NumericFormat.NumericFormatDecimalDot; break;
				case NumericFormatThousandsDotDecimalComma: type = NumericFormat.NumericFormatDecimalComma; break;
				default: break;
			}
		}
		
    	switch (type) {
    	case NumericFormatDecimalDot:
    		df.setGroupingUsed(false);
    		symb.setDecimalSeparator('.'); break;
    	case NumericFormatDecimalComma:
    		df.setGroupingUsed(false);
    		symb.setDecimalSeparator(','); break;    		
    	case NumericFormatThousandsCommaDecimalDot:
    		symb.setGroupingSeparator(',');
    		symb.setDecimalSeparator('.'); break;
    	case NumericFormatThousandsDotDecimalComma:
    		symb.setGroupingSeparator('.');
    		symb.setDecimalSeparator(','); break;
    	// Reached by any setting not listed above, including none outside editors. Currency views
    	// group with commas and keep the default locale's decimal separator; other views print
    	// without grouping.
    	default:
    		if (DisplayType.CurrencyView.equals(displayType)) symb.setGroupingSeparator(',');
    		else df.setGroupingUsed(false);
    	}
    	// The symbols edited above take effect only once they are set back on the formatter.
    	// Example: 1234.5 with thousands dot and decimal comma prints "1.234,5".
    	df.setDecimalFormatSymbols(symb);
    	
    	return df.format(number);
    }
}
