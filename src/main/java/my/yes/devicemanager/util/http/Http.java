package my.yes.devicemanager.util.http;

/**
 * Holds the callback type used by HttpParameter and AppUpdate for request results.
 */
public class Http {

	public interface NetActionListener {
		public void onNetFinished(String holdStr, HttpParameter parameter);

		public void onNetError(String holdStr, HttpParameter parameter);

		public void onNetProgressChanged(float progress, HttpParameter parameter);
	}
}
