/*
 * One node of the console menu tree: the root and inner items only hold children, while a leaf
 * also carries the prompted value names, the method to invoke with its target object, and an
 * optional processor for choosing among the method's results.
 */
package tv.telvaza.servertools.console;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

class MenuItem {
	String title;
	String[] items;
	String hint;
	Object object;
	Method method;
	/**
	 * Null only for the root item; showMenu follows it for Back and after running a leaf.
	 */
	MenuItem parent;

	Object processorObject;
	Method processor;

	/**
	 * Children keyed by title, so titles must differ within one level.
	 */
	HashMap<String, MenuItem> subItems = new HashMap<>();

	MenuItem(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Parent and children appear only by title, so the text covers this item alone rather than
		// its neighbours' full contents.
		return "MenuItem{" +
				"title='" + title + '\'' +
				", items=" + (items == null?null:Arrays.asList(items)) +
				", hint='" + hint + '\'' +
				", object=" + object +
				", method=" + method +
				", parent=" + (parent == null ? null : parent.title) +
				", processorObject=" + processorObject +
				", processor=" + processor +
				", subItems=" + subItems.keySet() +
				'}';
	}
}
