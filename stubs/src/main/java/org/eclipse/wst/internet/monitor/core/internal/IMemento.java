/* Stand-in for the WST internet monitor's IMemento, which no registry serves: see README. */
package org.eclipse.wst.internet.monitor.core.internal;

/**
 * A node of saved state: attributes and named children.
 */
public interface IMemento {

	/**
	 * Returns the children of the given type, in document order.
	 */
	IMemento[] getChildren(String type);

	/**
	 * Returns the attribute of the given name, or <code>null</code> if absent.
	 */
	String getString(String key);

	/**
	 * Returns the attribute of the given name as an integer, or <code>null</code> if absent.
	 */
	Integer getInteger(String key);
}
