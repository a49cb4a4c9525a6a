/*
 * Maps one double to another; a lambda can implement it.
 */
package app.transform;

public interface DoubleFunction {

    double apply(double operand);

}
