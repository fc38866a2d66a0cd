package my.yes.devicemanager.util.http;

/**
 * Holds the callback type used by HttpParameter and AppUpdate for request results.
 */
public class Http {

	public interface NetActionListener {
		public void onNetFinished(String holdStr, HttpParameter paramHttpParameter);

		public void onNetError(String holdStr, HttpParameter paramHttpParameter);

		public void onNetProgressChanged(float paramFloat, HttpParameter paramHttpParameter);
	}
}
