/* Stand-in for the WST internet monitor's XMLMemento, which no registry serves: see README. */
package org.eclipse.wst.internet.monitor.core.internal;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A memento over an XML element.
 */
public final class XMLMemento implements IMemento {

	private final Element element;

	private XMLMemento(Element element) {
		this.element = element;
	}

	/**
	 * Parses the stream and returns a memento for its root element.
	 */
	public static IMemento loadMemento(InputStream in) throws Exception {
		return new XMLMemento(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
	}

	public IMemento[] getChildren(String type) {
		List<IMemento> children = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && type.equals(node.getNodeName()))
				children.add(new XMLMemento((Element) node));
		return children.toArray(new IMemento[0]);
	}

	public String getString(String key) {
		return element.hasAttribute(key) ? element.getAttribute(key) : null;
	}

	public Integer getInteger(String key) {
		String value = getString(key);
		return value == null ? null : Integer.valueOf(value);
	}
}
