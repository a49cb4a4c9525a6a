package app.errors;

import core.BaseException;
import core.ErrorContext;

public abstract class ContextualException extends BaseException
{

	/**
	 * Transient, so it is null after deserialization.
	 */
	protected transient ErrorContext context;

	public ContextualException(ErrorContext context, String message)
	{
		// A null context is allowed. The superclass then receives a null location.
		super(message, (null == context) ? null : context.getLocation());
		this.context = context;
	}

	public ContextualException(ErrorContext context, String message, Throwable cause)
	{
		super(message, (null == context) ? null : context.getLocation(), cause);
		this.context = context;
	}

	@Override
	public String getMessage()
	{
		return super.getMessage();
	}

}// END CLASS
