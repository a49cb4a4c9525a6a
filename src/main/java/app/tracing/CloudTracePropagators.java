/*
 * Creates a new CloudTracePropagator on every call.
 */
package app.tracing;

import app.propagation.Propagator;

/**
 * Factory for {@link CloudTracePropagator}.
 */
public class CloudTracePropagators {
  public static Propagator createPropagator() {
    return new CloudTracePropagator();
  }
}
