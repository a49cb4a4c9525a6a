/*
 * Wraps a Settings2 instance in a BaseHolder subclass, keeping it in the package-visible field
 * delegate.
 */
package app.delegate;

import app.base.BaseHolder;
import app.settings.Settings2;

public final class DelegatingHolder extends BaseHolder {
    final Settings2 delegate;

    public DelegatingHolder(Settings2 delegate2) {
        this.delegate = delegate2;
    }
}
