/*
 * Rejects any edit whose resulting text, with commas read as points, is not a number within the
 * given digit limits before and after the decimal point.
 */
package com.dormevio.icon.mobile.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter
{
  private Pattern mPattern;
  
  public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero)
  {
      // With 3 and 2, "123.45", "12.", "." and "" match, while "1234" and "1.234" do not.
      mPattern = Pattern.compile("\\d{0," + digitsBeforeZero + "}+(\\.\\d{0," + digitsAfterZero + "})?|(\\.)?");
  }
  
  public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) 
  {
	  String editString = source.subSequence(start, end).toString();
	  String orginalText = dest.subSequence(0, dstart).toString() + editString + dest.subSequence(dend, dest.length()).toString();
	  
	  // Aggiustamento decimali...
	  orginalText = orginalText.replace(",", ".");
	  
	  Matcher matcher=mPattern.matcher(orginalText);
	  
	  if(!matcher.matches())
	  {
		// An empty string drops the typed characters; null keeps the edit as typed, commas
		// included.
		return "";
	  }
  
	  return null;
  }
  
}
