/*
 * Declares an empty class with no fields or methods.
 */
package my.yes.devicemanager.middleControl;

public class DownLoadFile {
}
