/*
 * Contextual exception that also records the JSON token being read and the Java class it was to be
 * bound to, for subclasses and same-package code.
 */
package app.errors;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class TypedContextualException extends ContextualException
{
	protected final JsonToken descriptor;

	protected final Class<?> targetClass;

	public TypedContextualException(JsonParser context, String message, JsonToken descriptor, Class<?> targetClass)
	{
		super(context, message);
		this.descriptor = descriptor;
		this.targetClass = targetClass;
	}

}
