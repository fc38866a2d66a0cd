/*
 * Declares two callbacks: OnSelectIndex taking an int index, and OnCloseAll.
 */
package my.yes.devicemanager.activity;

public interface OnViewPagerListener
{
         void OnSelectIndex(final int index);
         void OnCloseAll();
}
