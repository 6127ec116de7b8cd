package standin.server;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Pieces of the app's Simple-XML replies, with the values escaped (a null value is written empty). */
public final class Xml {

    public static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One attribute, {@code  name="value"}. */
    public static String attr(String name, String value) {
        return " " + name + "=\"" + escape(value) + "\"";
    }

    /** Attributes, {@code  a="v" ...}, from names and values in turn. */
    public static String attrs(String... namesAndValues) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            s.append(attr(namesAndValues[i], namesAndValues[i + 1]));
        }
        return s.toString();
    }

    /** An element's start, {@code <name a="v" ...}, left open for more attributes or its end. */
    public static String start(String name, String... namesAndValues) {
        return "<" + name + attrs(namesAndValues);
    }

    /** An element holding text, {@code <name>text</name>}. */
    public static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    /** The trimmed text of the first descendant element of that name, or "" when there is none. */
    public static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private Xml() {
    }
}
