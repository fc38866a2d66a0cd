/*
 * Factories for Android InputFilter objects that decide what an edit may insert into a text field.
 * Android hands each filter the inserted text source with range start to end, plus the current
 * text dest; returning source accepts the edit, returning "" rejects it whole, and returning
 * another sequence replaces it. Apart from the character arrays two filter classes keep from their
 * constructors, the filters hold no state.
 */
package my.yes.devicemanager.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class InputFilterFactory {
	
	//删除所有非ASCII字符
	public CharSequence filter(CharSequence source, int start, int end, 
            Spanned dest, int dstart, int dend) { 
		SpannableStringBuilder builder; 
		if (source instanceof SpannableStringBuilder) { 
			builder = (SpannableStringBuilder) source; 
		} else { 
			builder = new SpannableStringBuilder(source); 
		} 
		
		for (int i = end-1; i >= start; i--) { 
			if (source.charAt(i) > '\u007f') { 
				builder.delete(i, i+1);
			}
		} 
		return builder; 
	}
	
	
	/**
	 * Accepts an insertion only when the whole source string, not just start to end and not the
	 * resulting field text, matches the expression. String.matches needs a full match, so with
	 * "[0-9]*" typing "42" passes but "4a" is dropped.
	 */
	public static InputFilter RegularFilter(final String regularExpression) {  
	    return new InputFilter() {
	        
	        @Override  
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	          String rex = regularExpression;
	          String r = source.toString();
	          if(r.matches(rex)) {
	        	  return source;
	          }
	          else {
	        	  return "";
	          }
	        }     
	    };  
	}
	
	/**
	 * DigitsKeyListener accepts only the characters found in digitsstr.
	 */
	public static InputFilter digitsFilter(final String digitsstr) { 
        return DigitsKeyListener.getInstance(digitsstr);   
    }
	/**
	 * The inverse of digitsFilter: characters in digitsstr are refused and all others pass.
	 */
	public static InputFilter digitsInvFilter(final String digitsstr) { 
		return new DigitsInvFilter(digitsstr);   
	}
	/**
	 * Caps the field's total length at length characters.
	 */
	public static InputFilter lengthFilter(final int length) { 
        return new InputFilter.LengthFilter(length);    
    }
	
	//浮点数的规范格式（限制整数位数和小数点后的位数）
	public static InputFilter numberFilter(final int integerLen, final int decimalLen) {  
	    return new InputFilter() {
	        
	        @Override  
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	        	// source is always appended to the end of dest, whatever dstart is, so the check
	        	// assumes typing at the end. With integerLen 3 and decimalLen 2: "12.3"+"4" gives
	        	// 4 digits against 2+2 and is accepted; adding "5" makes 5 and is rejected.
	        	// Without a point, "12"+"3" reaches length 3 and is accepted; a fourth digit is rejected.
	        	String result = dest.toString() + source.toString();
	        	 int decimalIndex = result.indexOf(".");
	        	 int digits = result.length();
	        	 // Once a point is present, the limit is the count of characters before the point
	        	 // plus decimalLen; the point itself is not counted.
	        	 if(decimalIndex != -1){
	        		 digits = digits -1;
		        	 if(digits > decimalIndex + decimalLen)
		        		 return "";
		        	 
	        	 }
	        	 // integerLen is checked only while the text has no point, so after a point is
	        	 // typed only the check above applies.
	        	 if(decimalIndex == -1 && result.length() > integerLen)
	        		 return "";
	        	 return source;
	        }     
	    };  
	}
	
	
	/**
	 * Accepts an insertion only if every character in the range is one of the accepted characters;
	 * a single other character rejects all of it. With "0123456789", pasting "12a" returns "". A
	 * deletion has start equal to end, skips the loop and is accepted.
	 */
	public static class DigitsFilter implements InputFilter {
        public DigitsFilter(String digits) {
            mAccepted = new char[digits.length()];
            digits.getChars(0, digits.length(),
                            mAccepted, 0);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = end - 1; i >= start; i--) {
                boolean found = false;
                for (char c : mAccepted) {
                	if (source.charAt(i) == c) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return "";
                }
            }
            return source;
        }

        /**
         * The accepted characters, scanned in full for each inserted character.
         */
        char[] mAccepted;
    }
	
	/**
	 * Rejects the whole insertion as soon as any inserted character is one of the refused
	 * characters. With "-" refused, "1-2" returns "" and "12" is accepted.
	 */
	public static class DigitsInvFilter implements InputFilter {
        public DigitsInvFilter(String digits) {
            mRejected = new char[digits.length()];
            digits.getChars(0, digits.length(),
                            mRejected, 0);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = end - 1; i >= start; i--) {
                for (char c : mRejected) {
                	if (source.charAt(i) == c) {
                        return "";
                    }
                }
            }
            return source;
        }

        char[] mRejected;
    }

}
