package my.yes.devicemanager.util.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the app's XmlParser. The parser keeps no state between calls, so one instance is
 * shared by every caller and thread, and getting it never throws.
 */
public class XmlFactory {
	private static final XmlParser defaultParser = new SimpleXmlParser();

	public static XmlParser getDefaultParser() {
		return defaultParser;
	}

	/**
	 * Scans the text directly instead of using a DOM, so the markup of each element can be
	 * returned exactly as received and the same code runs on Android and on a plain JVM. It
	 * handles elements, attributes, comments, processing instructions, CDATA and the standard
	 * entities; a DOCTYPE is skipped. Input with unbalanced tags counts as not XML.
	 */
	private static class SimpleXmlParser implements XmlParser {
		/**
		 * Offsets into the parsed text: outer markup is [outerStart, outerEnd), inner markup is
		 * [innerStart, innerEnd).
		 */
		private static class Node {
			String name;
			int outerStart;
			int innerStart;
			int innerEnd;
			int outerEnd;
			List<Node> children = new ArrayList<Node>();
			StringBuilder text = new StringBuilder();
		}

		@Override
		public String getString(String xml, String path) {
			List<Node> matches = find(xml, path);
			if (matches == null)
				return "";
			Node node = matches.get(0);
			if (node.children.size() > 0)
				return xml.substring(node.innerStart, node.innerEnd);
			return node.text.toString();
		}

		@Override
		public List<XmlObject> parseString(String xml, String path) {
			List<Node> matches = find(xml, path);
			if (matches == null)
				return null;
			List<XmlObject> result = new ArrayList<XmlObject>();
			for (Node node : matches) {
				result.add(new XmlObject(xml.substring(node.outerStart, node.outerEnd),
						node.text.toString()));
			}
			return result;
		}

		@Override
		public String createXml(String path, String value) {
			List<String> names = splitPath(path);
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>");
			for (String name : names) {
				sb.append('<').append(name).append('>');
			}
			if (value != null)
				sb.append(escape(value));
			for (int i = names.size() - 1; i >= 0; i--) {
				sb.append("</").append(names.get(i)).append('>');
			}
			return sb.toString();
		}

		/**
		 * Returns the matching elements in document order, or null when there are none or the
		 * text cannot be parsed.
		 */
		private List<Node> find(String xml, String path) {
			if (xml == null || path == null)
				return null;
			List<String> names = splitPath(path);
			if (names.isEmpty())
				return null;
			List<Node> roots = parse(xml);
			if (roots == null)
				return null;

			List<Node> matches = new ArrayList<Node>();
			collectByName(roots, names.get(0), matches);
			for (int i = 1; i < names.size() && !matches.isEmpty(); i++) {
				List<Node> next = new ArrayList<Node>();
				for (Node node : matches) {
					for (Node child : node.children) {
						if (child.name.equals(names.get(i)))
							next.add(child);
					}
				}
				matches = next;
			}
			return matches.isEmpty() ? null : matches;
		}

		// Empty names are dropped, so a trailing "/" changes nothing.
		private List<String> splitPath(String path) {
			List<String> names = new ArrayList<String>();
			for (String name : path.split("/")) {
				if (name.length() > 0)
					names.add(name);
			}
			return names;
		}

		// Pre-order walk, so an element comes before the elements nested in it.
		private void collectByName(List<Node> nodes, String name, List<Node> out) {
			for (Node node : nodes) {
				if (node.name.equals(name))
					out.add(node);
				collectByName(node.children, name, out);
			}
		}

		/**
		 * Returns the top-level elements, which may be several, or null if the text is not
		 * well formed. Text outside every element is ignored.
		 */
		private List<Node> parse(String xml) {
			List<Node> roots = new ArrayList<Node>();
			List<Node> stack = new ArrayList<Node>();
			int pos = 0;
			int len = xml.length();
			while (pos < len) {
				int lt = xml.indexOf('<', pos);
				int textEnd = (lt < 0) ? len : lt;
				if (textEnd > pos && !stack.isEmpty())
					stack.get(stack.size() - 1).text.append(unescape(xml.substring(pos, textEnd)));
				if (lt < 0)
					break;

				if (xml.startsWith("<!--", lt)) {
					int end = xml.indexOf("-->", lt + 4);
					if (end < 0)
						return malformed("unclosed comment");
					pos = end + 3;
				} else if (xml.startsWith("<![CDATA[", lt)) {
					int end = xml.indexOf("]]>", lt + 9);
					if (end < 0)
						return malformed("unclosed CDATA");
					if (!stack.isEmpty())
						stack.get(stack.size() - 1).text.append(xml, lt + 9, end);
					pos = end + 3;
				} else if (xml.startsWith("<?", lt)) {
					int end = xml.indexOf("?>", lt + 2);
					if (end < 0)
						return malformed("unclosed processing instruction");
					pos = end + 2;
				} else if (xml.startsWith("<!", lt)) {
					int end = xml.indexOf('>', lt + 2);
					if (end < 0)
						return malformed("unclosed declaration");
					pos = end + 1;
				} else if (xml.startsWith("</", lt)) {
					int end = xml.indexOf('>', lt + 2);
					if (end < 0 || stack.isEmpty())
						return malformed("unexpected end tag");
					String name = xml.substring(lt + 2, end).trim();
					Node node = stack.remove(stack.size() - 1);
					if (!node.name.equals(name))
						return malformed("end tag " + name + " closes " + node.name);
					node.innerEnd = lt;
					node.outerEnd = end + 1;
					if (!stack.isEmpty())
						stack.get(stack.size() - 1).text.append(node.text);
					pos = end + 1;
				} else {
					int end = findTagEnd(xml, lt + 1);
					if (end < 0)
						return malformed("unclosed start tag");
					int nameEnd = lt + 1;
					while (nameEnd < end && !Character.isWhitespace(xml.charAt(nameEnd))
							&& xml.charAt(nameEnd) != '/')
						nameEnd++;
					if (nameEnd == lt + 1)
						return malformed("start tag without a name");
					Node node = new Node();
					node.name = xml.substring(lt + 1, nameEnd);
					node.outerStart = lt;
					node.innerStart = end + 1;
					if (stack.isEmpty())
						roots.add(node);
					else
						stack.get(stack.size() - 1).children.add(node);
					if (xml.charAt(end - 1) == '/') {
						node.innerEnd = end + 1;
						node.outerEnd = end + 1;
					} else {
						stack.add(node);
					}
					pos = end + 1;
				}
			}
			if (!stack.isEmpty())
				return malformed("unclosed element " + stack.get(stack.size() - 1).name);
			return roots;
		}

		// The '>' that ends a start tag, skipping any '>' inside quoted attribute values.
		private int findTagEnd(String xml, int from) {
			char quote = 0;
			for (int i = from; i < xml.length(); i++) {
				char c = xml.charAt(i);
				if (quote != 0) {
					if (c == quote)
						quote = 0;
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '>') {
					return i;
				}
			}
			return -1;
		}

		// Not logged: callers often pass text that is not XML, and this class must also run
		// where the app's Log cannot.
		private List<Node> malformed(String reason) {
			return null;
		}

		// An entity that is not recognised is kept as written.
		private String unescape(String text) {
			if (text.indexOf('&') < 0)
				return text;
			StringBuilder sb = new StringBuilder();
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				int semi = (c == '&') ? text.indexOf(';', i) : -1;
				if (semi < 0) {
					sb.append(c);
					i++;
					continue;
				}
				String entity = text.substring(i + 1, semi);
				String decoded = null;
				if (entity.equals("lt"))
					decoded = "<";
				else if (entity.equals("gt"))
					decoded = ">";
				else if (entity.equals("amp"))
					decoded = "&";
				else if (entity.equals("quot"))
					decoded = "\"";
				else if (entity.equals("apos"))
					decoded = "'";
				else if (entity.startsWith("#")) {
					try {
						int code = entity.startsWith("#x") || entity.startsWith("#X")
								? Integer.parseInt(entity.substring(2), 16)
								: Integer.parseInt(entity.substring(1));
						decoded = new String(Character.toChars(code));
					} catch (Exception e) {
						decoded = null;
					}
				}
				if (decoded == null) {
					sb.append(c);
					i++;
				} else {
					sb.append(decoded);
					i = semi + 1;
				}
			}
			return sb.toString();
		}

		/**
		 * Escapes markup characters, and writes characters outside ASCII as character
		 * references so the text matches the US-ASCII declaration.
		 */
		private String escape(String value) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < value.length(); ) {
				int c = value.codePointAt(i);
				if (c == '&')
					sb.append("&amp;");
				else if (c == '<')
					sb.append("&lt;");
				else if (c == '>')
					sb.append("&gt;");
				else if (c == '"')
					sb.append("&quot;");
				else if (c == '\'')
					sb.append("&apos;");
				else if (c > 0x7E)
					sb.append("&#").append(c).append(';');
				else
					sb.appendCodePoint(c);
				i += Character.charCount(c);
			}
			return sb.toString();
		}
	}
}
