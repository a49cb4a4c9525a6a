/*
 * A Single that, on each subscription, asks the supplier for a Throwable and signals it to the
 * observer at once through EmptyDisposable.error. A null from the supplier becomes a
 * NullPointerException carrying the given message. An exception thrown by the supplier is
 * signalled in its place, unless Exceptions.throwIfFatal rethrows it.
 */
package app.rx.single;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.Callable;

public final class SingleError<T> extends Single<T>
{
	final Callable<? extends Throwable> errorSupplier;

	public SingleError( Callable<? extends Throwable> errorSupplier )
	{
		this.errorSupplier = errorSupplier;
	}

	@Override
	protected void subscribeActual( SingleObserver<? super T> observer )
	{
		Throwable th;
		try
		{
			th = ObjectHelper.requireNonNull( errorSupplier.call( ), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources." );
		}
		catch( Throwable throwable )
		{
			th = throwable;
			Exceptions.throwIfFatal( th );
		}
		EmptyDisposable.error( th, observer );
	}
}
