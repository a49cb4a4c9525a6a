/*
 * Abstract Jackson processing exception that keeps the parser it came from and passes the parser's
 * current location to JsonProcessingException, so the message can point at the position in the
 * input.
 */
package app.errors;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;

public abstract class ContextualException extends JsonProcessingException
{

	/**
	 * Transient, so serializing the exception drops the parser; a null parser is accepted and
	 * gives a null location.
	 */
	protected transient JsonParser context;

	public ContextualException(JsonParser context, String message)
	{
		super(message, (null == context) ? null : context.getCurrentLocation());
		this.context = context;
	}

	public ContextualException(JsonParser context, String message, Throwable cause)
	{
		super(message, (null == context) ? null : context.getCurrentLocation(), cause);
		this.context = context;
	}

	@Override
	public String getMessage()
	{
		return super.getMessage();
	}

}// END CLASS
