/*
 * Callback that PasswordEditView invokes after text is pasted into it.
 */
package my.yes.devicemanager.util;

public interface PasswordEditListener {
    public void onUpdate();
}
