/*
 * Declares an empty public class with no fields or methods.
 */
package my.yes.devicemanager.util;

public class MyNotification {
}
