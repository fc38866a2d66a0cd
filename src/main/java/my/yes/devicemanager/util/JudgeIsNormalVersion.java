/*
 * Returns the factory prompt text when Macro_Support.Macro_factoryVersion is set, and the normal
 * prompt text otherwise.
 */
package my.yes.devicemanager.util;

import android.content.Context;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.Macro_Support;

public class JudgeIsNormalVersion {
	
	public static CharSequence judgeAndsetTitle(Context myContext){
		
		CharSequence str;
		if(Macro_Support.Macro_factoryVersion) {
			str = myContext.getResources().getText(R.string.factory_prompt_info);	
		}
		else {
			str =myContext.getResources().getText(R.string.prompt_info);
		}
		return str;
	}

}
