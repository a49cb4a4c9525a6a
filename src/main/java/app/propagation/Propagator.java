package app.propagation;

import app.checks.Preconditions2;
import io.opencensus.trace.SpanContext;

/**
 * Defines how a SpanContext is written into a carrier of any type through a Setter. The private
 * no-op implementation only checks that all three arguments are non-null and writes nothing.
 */
public abstract class Propagator {
    public abstract <C> void inject(SpanContext spanContext, C carrier, Setter<C> setter);

    private static final Propagator.NoopPropagator NOOP = new Propagator.NoopPropagator();

    private static final class NoopPropagator extends Propagator {

        @Override
        public <C>  void inject(SpanContext spanContext, C carrier, Propagator.Setter<C> setter) {
            Preconditions2.checkNotNull(spanContext, "spanContext");
            Preconditions2.checkNotNull(carrier, "carrier");
            Preconditions2.checkNotNull(setter, "setter");
        }

    }

    /**
     * A callback that stores one key and value pair in a carrier of type C.
     */
    public abstract static class Setter<C> {
        public abstract void put(C carrier, String key, String value);
    }
}
