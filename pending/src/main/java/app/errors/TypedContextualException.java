package app.errors;

import core.ErrorContext;
import core.ValueType;

/**
 * Adds the value type and target class to a contextual error. Neither is checked for null.
 */
public class TypedContextualException extends ContextualException
{
	protected final ValueType descriptor;

	protected final Class<?> targetClass;

	public TypedContextualException(ErrorContext context, String message, ValueType descriptor, Class<?> targetClass)
	{
		super(context, message);
		this.descriptor = descriptor;
		this.targetClass = targetClass;
	}

}
