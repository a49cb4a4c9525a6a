/*
 * Keeps five h1.d_2 instances in static fields, all set once by the static initializer when the
 * class is first used. Four come from a u1.a method given a Callable, and each Callable returns
 * the instance of its own nested holder class, so that instance is constructed on the first call()
 * and reused afterwards. The fifth is taken straight from m_2.d().
 */
package app.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import r1.l_2;
import r1.m_2;

public final class Schedulers {

    static final h1.d_2 trampolineScheduler;

    static final h1.d_2 ioScheduler;

    static final h1.d_2 singleScheduler;

    static final h1.d_2 mainScheduler;

    static final h1.d_2 computationScheduler;

    /**
     * Builds a new r1.d_2 around the executor on every call; unlike the static fields, nothing is
     * cached.
     */
    public static h1.d_2 createExecutorScheduler(Executor executor) {
        return new r1.d_2(executor, false);
    }

    public static h1.d_2 getTrampolineScheduler() {
        // Returns the stored field as passed through u1.a.o, not the field itself.
        return u1.a.o(trampolineScheduler);
    }

    static final class TrampolineSupplier implements Callable<h1.d_2> {
        @Override
        public h1.d_2 call() {
            return TrampolineHolder.instance;
        }
    }

    static final class TrampolineHolder {
        static final h1.d_2 instance = new l_2();
    }

    static final class IoSupplier implements Callable<h1.d_2> {
        @Override
        public h1.d_2 call() {
            return IoHolder.instance;
        }
    }

    static final class IoHolder {

        static final h1.d_2 instance = new r1.b_2();
    }

    static final class SingleSupplier implements Callable<h1.d_2> {
        @Override
        public h1.d_2 call() {
            return SingleHolder.instance;
        }
    }

    static final class SingleHolder {
        static final h1.d_2 instance = new r1.e();
    }

    static final class ComputationSupplier implements Callable<h1.d_2> {
        @Override
        public h1.d_2 call() {
            return ComputationHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final h1.d_2 instance = new r1.f_2();
    }

    static {
        trampolineScheduler = u1.a.h(new TrampolineSupplier());

        ioScheduler = u1.a.e(new IoSupplier());

        singleScheduler = u1.a.f(new SingleSupplier());

        mainScheduler = m_2.d();

        computationScheduler = u1.a.g(new ComputationSupplier());

    }
}
