/*
 * Builds a hex SMS PDU string from a service-center number, a destination number and the message
 * text. getPduCode joins the center-number field, a fixed header carrying the destination length,
 * the nibble-swapped destination digits, a fixed block, a length byte and the text as four hex
 * digits per char.
 */
package my.yes.devicemanager.util;

import android.util.Log;

public class PduHelper{
	public static String encodeCenterNumber(String centerNumber){
		// Numbers shorter than 13 characters, counting any leading +, yield just "00" and are not
		// encoded.
		if(centerNumber.length()<13){
			return "00";
		}
		if(centerNumber.charAt(0)=='+'){
			centerNumber=centerNumber.substring(1);
		}
		if((centerNumber.length()%2)!=0){
			centerNumber+="F";
		}
		StringBuilder builder =new StringBuilder();
		// The length byte counts the digit octets plus the type byte. Example: "+1234567890123"
		// drops the +, pads to "1234567890123F" (14 chars, 7 octets), so the length byte is 08,
		// followed by 91 and the digits 21 43 65 87 09 21 F3.
		builder=builder.append(String.format("%02X", centerNumber.length()/2+1)).append("91");
		for(int i=0;i<centerNumber.length();i+=2){
			builder.append(centerNumber.charAt(i+1));
			builder.append(centerNumber.charAt(i));
		}
		
		return builder.toString();
	}
	
	public static String encodeContent(String messageContent){
		char[] content =new char[messageContent.length()];
		StringBuilder builder =new StringBuilder();
		for(int i=0;i<content.length;i++){
			content[i]=messageContent.charAt(i);
			// each UCS2 character takes four hex digits
			String hex = Integer.toHexString(content[i]);
			for(int k=hex.length();k<4;k++){
			   builder.append('0');
			}
			builder.append(hex);
		}
		Log.d("S\\MSCONTENT", builder.toString());
		return builder.toString().toUpperCase();
	}
	
	public static String encodePhoneNumber(String phoneNumber){
		if(phoneNumber.equals("")){
			return "";
		}
		// Digits are swapped in pairs after padding an odd count with F. For example, "12345"
		// becomes "214365F5"... more precisely "21 43 F5".
		if(phoneNumber.charAt(0)=='+'){
			phoneNumber=phoneNumber.substring(1);
		}
		if((phoneNumber.length()%2)!=0){
			phoneNumber+="F";
		}
		StringBuilder builder =new StringBuilder("");
		for(int i=0;i<phoneNumber.length();i+=2){
			builder.append(phoneNumber.charAt(i+1));
			builder.append(phoneNumber.charAt(i));
		}
		return builder.toString();
	}
	
	/**
	 * phoneNumber must be non-empty, because charAt(0) is read.
	 */
	public static String getNumberLength(String phoneNumber){
		int numberLength=phoneNumber.length();
		if(phoneNumber.charAt(0)=='+'){
			numberLength-=1;
		}
		// A 13-digit number takes this fixed header. Other lengths put the hex digit count before
		// 81; for example, 11 digits give "11000B81".
		if(numberLength==13){
			return "11000D91";
		}
		return "11000"+Integer.toHexString(numberLength).toUpperCase()+"81";
	}
	
	public static String getPduCode(String centerNumber,String phoneNumber,String content){
		StringBuilder builder =new StringBuilder();
		builder=builder.append(encodeCenterNumber(centerNumber));                   //center number
		builder=builder.append(getNumberLength(phoneNumber));                       //send number
		builder=builder.append(encodePhoneNumber(phoneNumber));                     //encode phone number
		builder=builder.append("000800");                                           //begin category
		// The length byte is the octet count of the encoded text. For example, "Hi" encodes to
		// "00480069", which is 4 octets, so the byte is "04".
		builder=builder.append(String.format("%02X", encodeContent(content).length()/2));
		builder=builder.append(encodeContent(content));                             //message content	
		return builder.toString();
	}
}
