package app.trace2;

import app.checks.Preconditions2;
import io.grpc.Context;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.Span;

/**
 * Utility class to work with {@link Span}s in a {@link Context}.
 */
public final class SpanContexts {
  // The constant is an implementation detail.
  private static final Context.Key<Span> spanKey =
      Context.key("opencensus-trace-span-key");

  /**
   * Extracts the {@code Span} from the provided {@code Context}.
   *
   * <p>If no {@code Span} is found, a non-{@code null} invalid {@code Span} will be returned.
   *
   * @param context the specified {@code Context}.
   * @return the {@code Span} from the {@code context} or an invalid {@code Span} if no {@code Span}
   *     was found in the context.
   */
  public static Span getCurrentSpan(Context context) {
    // A null context is rejected before the lookup. A missing span maps to BlankSpan.INSTANCE,
    // so callers need no null check on the result.
    Span span = spanKey.get(Preconditions2.checkNotNull(context, "context"));
    return span == null ? BlankSpan.INSTANCE : span;
  }

  /**
   * Returns a new {@code Context} with the {@code Span} set to the current {@code Context}.
   *
   * @param context the {@code Context} to add the {@code Span} to.
   * @param span the {@code Span} to set to the {@code Context}.
   * @return the new {@code Context} with the {@code Span} set.
   */
  public static Context withSpan(Context context, Span span) {
    // Only the context is checked; the span is passed on as given, including null.
    return Preconditions2.checkNotNull(context, "context").withValue(spanKey, span);
  }
}
