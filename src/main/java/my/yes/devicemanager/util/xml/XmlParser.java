package my.yes.devicemanager.util.xml;

import java.util.List;

/**
 * Path lookups in XML text and building of one-value request bodies. A path is element names
 * joined by "/": the first name matches at any depth, and each later name matches a direct child
 * of the previous match, so "wlan_security/ssid" finds the ssid child of a wlan_security element
 * anywhere in the document.
 */
public interface XmlParser {

	/**
	 * Returns the first match: its text for an element without child elements, or its inner
	 * markup for an element with children. It gives "" when nothing matches or the input is not
	 * XML, never null.
	 */
	public String getString(String xml, String path);

	/**
	 * Returns every match in document order, or null when nothing matches. The input may hold
	 * several top-level elements, as the inner markup returned by getString often does.
	 */
	public List<XmlObject> parseString(String xml, String path);

	/**
	 * Builds a document in which each path name nests the next and the last one holds the
	 * escaped value. For example ("RGW/wan/x", "v") gives
	 * {@code <?xml version="1.0" encoding="US-ASCII"?><RGW><wan><x>v</x></wan></RGW>}.
	 */
	public String createXml(String path, String value);
}
