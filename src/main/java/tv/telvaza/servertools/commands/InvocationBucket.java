/*
 * Holds what one registered command needs when called: pattern, annotated method and its instance,
 * plus either a processor method and instance or the property names. answerObject picks its path
 * by whether properties is non-empty.
 */
package tv.telvaza.servertools.commands;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;

class InvocationBucket {
	String pattern;
	Method method;
	Object object;
	Method processorMethod;
	Object processorObject;
	String[] properties;
	HashSet<String> optionalProperties = new HashSet<String>();

	public InvocationBucket(String pattern, Method method, Object object, Method processorMethod, Object processorObject) {
		this.pattern = pattern;
		this.method = method;
		this.object = object;
		this.processorMethod = processorMethod;
		this.processorObject = processorObject;
	}

	public InvocationBucket(String pattern, Method method, Object object, String[] properties, String[] optionalProperties) {
		this.pattern = pattern;
		this.method = method;
		this.object = object;
		// Required names come first, then optional ones; required {a} and optional {b} give [a,
		// b].
		this.properties =new String[properties.length+optionalProperties.length];
		System.arraycopy(properties, 0, this.properties, 0, properties.length);
		System.arraycopy(optionalProperties, 0, this.properties, properties.length, optionalProperties.length);
		Collections.addAll(this.optionalProperties, optionalProperties);
	}

	public boolean isOptional(String propertyName) {
		return optionalProperties.contains(propertyName);
	}
}
