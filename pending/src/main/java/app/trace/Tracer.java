/*
 * Abstract span factory. spanBuilder reads the current context from CurrentSpans and passes it to
 * the subclass's spanBuilderWithContext. makeCurrent installs a given context and returns a Scope
 * that the caller must close. A shared no-op tracer delegates to the no-op span builder.
 */
package app.trace;

import com.google.errorprone.annotations.MustBeClosed;

import app.checks.Preconditions2;
import app.io.Scope;

public abstract class Tracer {
   private static final NoopTracer NOOP_TRACER = new NoopTracer();

   protected Tracer() {
   }

   static Tracer getNoopTracer() {
      return NOOP_TRACER;
   }

   public final SpanBuilder spanBuilder(String spanName) {
      Context parent = CurrentSpans.getCurrent();
      return this.spanBuilderWithContext(spanName, parent);
   }

   public abstract SpanBuilder spanBuilderWithContext(String spanName, Context parent);

   @MustBeClosed
   public final Scope makeCurrent(Context context) {
      Preconditions2.checkNotNull(context, "span");
      return CurrentSpans.withSpan(context, false);
   }

   private static final class NoopTracer extends Tracer {
      @Override
      public SpanBuilder spanBuilderWithContext(String spanName, Context parent) {
         return SpanBuilder.NoopSpanBuilder.create(spanName, parent);
      }
   }
}
