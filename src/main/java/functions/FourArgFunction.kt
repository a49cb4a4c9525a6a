package functions

/** A function that takes four arguments. */
public interface FourArgFunction<P1, P2, P3, P4, out R> : Function<R> {
    /** Invokes the function with four arguments. */
    public operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
