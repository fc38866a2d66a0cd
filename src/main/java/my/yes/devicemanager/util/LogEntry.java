/*
 * Immutable holder for one formatted line awaiting the file writer thread.
 */
package my.yes.devicemanager.util;

class LogEntry {

	private final String message;

	LogEntry(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
