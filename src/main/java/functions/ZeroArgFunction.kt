package functions

/** A function that takes zero arguments. */
public interface ZeroArgFunction<out R> : Function<R> {
    /** Invokes the function with zero arguments. */
    public operator fun invoke(): R
}
