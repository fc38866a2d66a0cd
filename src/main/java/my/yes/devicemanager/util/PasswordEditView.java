/*
 * An EditText that notifies registered PasswordEditListener callbacks after a paste from the text
 * context menu. Listeners collect in a list through addListener. onTextContextMenuItem lets the
 * base class act first, then sends cut, copy and paste to hooks; only the paste hook does
 * anything.
 */
package my.yes.devicemanager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

public class PasswordEditView extends EditText {
    ArrayList<PasswordEditListener> listeners;
    
    public PasswordEditView(Context context) {
        super(context);
        listeners = new ArrayList<PasswordEditListener>();
    }
    
    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<PasswordEditListener>();
    }
    
    public PasswordEditView(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        listeners = new ArrayList<PasswordEditListener>();
    }
    
    public void addListener(PasswordEditListener listener) {
        try {
            listeners.add(listener);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Calling super first means the pasted text is already in the field when listeners run.
        // The return value passes through unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
        }
        return consumed;
    }
    
    /**
     * Empty: cut and copy reach no listeners.
     */
    public void onTextCopy(){
        
    }
    
    public void onTextCut(){
        
    }
    
    public void onTextPaste() {
        // Listeners run in the order they were added; a listener added twice is called twice.
        for (PasswordEditListener listener : listeners) {
            listener.onUpdate();
        }
    }
     
}
