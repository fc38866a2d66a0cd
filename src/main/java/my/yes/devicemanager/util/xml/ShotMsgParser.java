package my.yes.devicemanager.util.xml;

import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.data.ShotMsg;

/**
 * Turns a message-list reply into ShotMsg rows, one per Item element. Each Item's child elements
 * are read under the names of the ShotMsg fields (index, fromNumber, toNumber, dateTime, content,
 * status, location); a missing child gives "". The id is left null, since the database assigns it
 * on insert.
 */
public class ShotMsgParser {
	private XmlParser xmlParser = XmlFactory.getDefaultParser();

	/**
	 * Never returns null: a reply without Item elements, or one that is not XML, gives an empty
	 * list.
	 */
	public List<ShotMsg> getMsgsFromXml(String xml) {
		List<ShotMsg> msgs = new ArrayList<ShotMsg>();
		List<XmlObject> items = xmlParser.parseString(xml, "Item");
		if (items == null)
			return msgs;
		for (XmlObject item : items) {
			String itemXml = item.getXml();
			msgs.add(new ShotMsg(null,
					xmlParser.getString(itemXml, "Item/index"),
					xmlParser.getString(itemXml, "Item/fromNumber"),
					xmlParser.getString(itemXml, "Item/toNumber"),
					xmlParser.getString(itemXml, "Item/dateTime"),
					xmlParser.getString(itemXml, "Item/content"),
					xmlParser.getString(itemXml, "Item/status"),
					xmlParser.getString(itemXml, "Item/location")));
		}
		return msgs;
	}
}
