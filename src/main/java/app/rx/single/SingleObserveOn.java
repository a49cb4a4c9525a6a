/*
 * A Single that subscribes to its source on the calling thread but delivers the result to the
 * downstream observer on the given scheduler. ObserveOnObserver stores the success value or the
 * error in its fields, then schedules itself, and its run method delivers whichever was stored.
 * Its AtomicReference slot holds the upstream Disposable first and then the scheduled task, so
 * dispose cancels whichever is current.
 */
package app.rx.single;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleObserveOn<T> extends Single<T>
{
	final Scheduler scheduler;
	final SingleSource<T> source;

	public SingleObserveOn( SingleSource<T> singleSource, Scheduler scheduler )
	{
		this.source = singleSource;
		this.scheduler = scheduler;
	}

	@Override
	protected void subscribeActual( SingleObserver<? super T> singleObserver )
	{
		this.source.subscribe( new ObserveOnObserver<>( singleObserver, this.scheduler ) );
	}

	static final class ObserveOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable
	{
		final SingleObserver<? super T> downstream;
		Throwable error;
		final Scheduler scheduler;
		T value;

		ObserveOnObserver( SingleObserver<? super T> singleObserver, Scheduler scheduler )
		{
			this.downstream = singleObserver;
			this.scheduler = scheduler;
		}

		@Override
		public void dispose( )
		{
			DisposableHelper.dispose( this );
		}

		@Override
		public boolean isDisposed( )
		{
			return DisposableHelper.isDisposed( get( ) );
		}

		@Override
		public void onError( Throwable th )
		{
			this.error = th;
			// replace leaves the finished upstream disposable undisposed. If the observer was
			// already disposed, the new task is disposed instead of being kept.
			DisposableHelper.replace( this, scheduler.scheduleDirect( this ) );
		}

		@Override
		public void onSubscribe( Disposable disposable )
		{
			if( DisposableHelper.setOnce( this, disposable ) )
			{
				this.downstream.onSubscribe( this );
			}
		}

		@Override
		public void onSuccess( T t )
		{
			this.value = t;
			DisposableHelper.replace( this, this.scheduler.scheduleDirect( this ) );
		}

		@Override
		public void run( )
		{
			Throwable th = this.error;
			// The error field decides the branch: a null error means onSuccess ran and value holds
			// the result.
			if( th != null )
			{
				this.downstream.onError( th );
			}
			else
			{
				this.downstream.onSuccess( this.value );
			}
		}
	}
}
