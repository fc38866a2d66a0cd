package my.yes.devicemanager.util.xml;

/**
 * One element found by XmlParser.parseString: its markup exactly as it appears in the input, and
 * its text.
 */
public class XmlObject {
	private String xml;
	private String value;

	public XmlObject(String xml, String value) {
		this.xml = xml;
		this.value = value;
	}

	/**
	 * The element's outer markup, from its start tag to its end tag, so it can be searched again
	 * with XmlParser.
	 */
	public String getXml() {
		return xml;
	}

	/**
	 * The element's text with entities decoded, including the text of any child elements.
	 */
	public String getValue() {
		return value;
	}
}
