/*
 * Builds an instance of a class that must be assignable to the requested type and must have a
 * public no-argument constructor.
 */
package app.checks;

import java.lang.reflect.Constructor;
import java.util.ServiceConfigurationError;

public final class ProviderFactory {
    public static <T> T instantiateProvider(Class<?> provider, Class<T> implReq) {
        try {
            Class<? extends T> subclass = provider.asSubclass(implReq);
            Constructor<? extends T> constructor = subclass.getConstructor();
            return constructor.newInstance();
        } catch (Exception e) {
            throw new ServiceConfigurationError("Provider " + provider.getName() + " could not be instantiated.", e);
        }
    }
}
