package my.yes.devicemanager.util.http;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import my.yes.devicemanager.util.Log;

/**
 * Reads an HTTP response entity as text. The body is read on the first toString() call and kept,
 * because an entity's stream can be consumed only once; later calls return the same text.
 */
public class EntityAdapter {
	private static final String TAG = "EntityAdapter";
	private HttpEntity entity;
	private String body = null;

	public EntityAdapter(HttpEntity entity) {
		this.entity = entity;
	}

	/**
	 * The body decoded as UTF-8. A null entity or a read error gives "".
	 */
	@Override
	public String toString() {
		if (body != null)
			return body;
		if (entity == null) {
			body = "";
			return body;
		}
		try {
			body = EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			Log.error(TAG, "toString, " + e.toString());
			body = "";
		}
		return body;
	}
}
