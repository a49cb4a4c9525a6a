/*
 * Writes a span context into a carrier as one X-Cloud-Trace-Context header: lowercase hex trace
 * id, the span id as an unsigned decimal, and o=1 or o=0 for the sampled flag. inject checks its
 * three arguments for null, builds the value and hands it to the setter.
 */
package app.tracing;

import app.propagation.Propagator;
import io.opencensus.trace.SpanContext;
import io.opencensus.trace.SpanId;
import io.opencensus.trace.TraceOptions;
import io.opencensus.trace.Tracestate;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * An implementation of the {@link Propagator} that serializes {@link SpanContext} into GCP
 * specific header format. The value of the {@code "X-Cloud-Trace-Context"} header has the
 * following format: {@code
 * "X-Cloud-Trace-Context: TRACE_ID/SPAN_ID;o=OPTIONS"}
 */
final class CloudTracePropagator extends Propagator {

  static final List<String> TRACE_HEADERS =
      Collections.singletonList("X-Cloud-Trace-Context");
  static final TraceOptions SAMPLED_OPTIONS =
      TraceOptions.builder().setIsSampled(true).build();
  static final TraceOptions DEFAULT_OPTIONS = TraceOptions.DEFAULT;
  static final int VERSION_ID = 3;
  private static final Tracestate DEFAULT_SPAN_CONTEXT =
      Tracestate.builder().build();

  /**
   * Reads the span id bytes as one big-endian long, ByteBuffer's default order.
   */
  private static long spanIdToLong(SpanId spanId) {
    ByteBuffer buff = ByteBuffer.allocate(8);
    buff.put(spanId.getBytes());
    return buff.getLong(0);
  }

  @Override
  public <C> void inject(SpanContext spanContext, C carrier, Propagator.Setter<C> setter) {
    Preconditions.checkNotNull(spanContext, "spanContext");
    Preconditions.checkNotNull(setter, "setter");
    Preconditions.checkNotNull(carrier, "carrier");
    String traceId = spanContext.getTraceId().toLowerBase16();
    long spanId = spanIdToLong(spanContext.getSpanId());
    String options = spanContext.getTraceOptions().isSampled() ? "1" : "0";

    // UnsignedLongs keeps ids with the top bit set positive: all-0xff bytes read as -1 but print
    // as 18446744073709551615.
    String headerValue =
        traceId + '/' + UnsignedLongs.toString(spanId) + ";o=" + options;
    setter.put(carrier, "X-Cloud-Trace-Context", headerValue);
  }
}
