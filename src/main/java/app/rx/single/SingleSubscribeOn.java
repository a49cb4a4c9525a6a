/*
 * A Single that subscribes to its source on the given scheduler's thread. subscribeActual first
 * hands the observer to downstream as its Disposable, then schedules it. Its run method subscribes
 * to the source, and success or error is passed straight on, on whatever thread the source signals
 * from. The AtomicReference slot holds the upstream Disposable and task holds the scheduled work,
 * so dispose cancels both.
 */
package app.rx.single;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleSubscribeOn<T> extends Single<T>
{
	final Scheduler scheduler;
	final SingleSource<? extends T> source;

	public SingleSubscribeOn( SingleSource<? extends T> singleSource, Scheduler scheduler )
	{
		this.source = singleSource;
		this.scheduler = scheduler;
	}

	@Override
	protected void subscribeActual( SingleObserver<? super T> singleObserver )
	{
		SubscribeOnObserver<T> observer = new SubscribeOnObserver<>( singleObserver, this.source );
		// onSubscribe comes before scheduling so downstream can dispose early; if it does, the
		// replace on the next line disposes the new task instead of keeping it.
		singleObserver.onSubscribe( observer );
		observer.task.replace( this.scheduler.scheduleDirect( observer ) );
	}

	static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable
	{
		final SingleObserver<? super T> downstream;
		final SingleSource<? extends T> source;
		final SequentialDisposable task;

		SubscribeOnObserver( SingleObserver<? super T> singleObserver, SingleSource<? extends T> singleSource )
		{
			this.downstream = singleObserver;
			this.source = singleSource;
			this.task = new SequentialDisposable( );
		}

		@Override
		public void dispose( )
		{
			DisposableHelper.dispose( this );
			this.task.dispose( );
		}

		@Override
		public boolean isDisposed( )
		{
			return DisposableHelper.isDisposed( get( ) );
		}

		@Override
		public void onError( Throwable th )
		{
			this.downstream.onError( th );
		}

		@Override
		public void onSubscribe( Disposable disposable )
		{
			// The upstream Disposable is only stored, not passed on, because downstream already
			// holds this observer; setOnce accepts just the first one.
			DisposableHelper.setOnce( this, disposable );
		}

		@Override
		public void onSuccess( T t )
		{
			this.downstream.onSuccess( t );
		}

		@Override
		public void run( )
		{
			this.source.subscribe( this );
		}
	}
}
