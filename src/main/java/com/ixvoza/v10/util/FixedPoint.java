package com.ixvoza.v10.util;

/**
 * The FixedPoint class is a fixed-point number class. This is a
 * mock class needed for UI components. This class does not provide any
 * implemented functions and only provides public interface.
 * <p>

 */
public class FixedPoint {
    /**
     * Creates a new FixedPoint.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this constructor does not do anything.
     * <p>
     */
    public FixedPoint() {
    }

    /**
     * Creates a new FixedPoint with specified value.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this constructor does not do anything.
     *
     * @param value the integer value to be represented
     */
    public FixedPoint(final int value) {
    }

    /**
     * Returns the integer part of the value as an int.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @return the integer part of this FixedPoint object
     */
    public int getInteger() {
        // Always 0, because no value is stored: neither the constructor argument nor setValue
        // changes what this returns.
        return 0;
    }

    /**
     * Returns the decimal part of the value as an int.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @return the decimal part of this FixedPoint object
     */
    public int getDecimal() {
        // Always 0, for the same reason as getInteger, so no decimal part is ever reported.
        return 0;
    }

    /**
     * Sets the value in this object.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param integer the integer param which you want to set
     */
    public void setValue(final int integer) {
    }

    /**
     * Add a FixedPoint value to itself.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the FixedPoint object added to <code>this</code>
     * @return the FixedPoint object which is result of addition
     */
    public FixedPoint add(final FixedPoint op2) {
        // Returns null rather than this or a new object, so a call chained on the result throws
        // NullPointerException. op2 is never read, so a null argument does not throw.
        return null;
    }

    /**
     * Add an int value to itself.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the int value to be added
     * @return the FixedPoint which is result of addition
     */
    public FixedPoint add(final int op2) {
        // Returns null, like every arithmetic method here except multiply(int).
        return null;
    }

    /**
     * Subtract a FixedPoint form itself.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the FixedPoint value to be subtracted
     * @return the FixedPoint which is result of subtraction
     */
    public FixedPoint subtract(final FixedPoint op2) {
        // Returns null; op2 is ignored, so a null argument is accepted without error.
        return null;
    }

    /**
     * Subtract an int value form itself.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the int value to be subtracted
     * @return the FixedPoint which is result of subtraction
     */
    public FixedPoint subtract(final int op2) {
        // Returns null whatever op2 is, including zero or negative values.
        return null;
    }

    /**
     * Multiply itself by a FixedPoint value.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the FixedPoint value to be multiplied
     * @return the FixedPoint value result of multiplication
     */
    public FixedPoint multiply(final FixedPoint op2) {
        // Returns null; op2 is never read.
        return null;
    }

    /**
     * Multiply itself by an int value.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the int value to be multiplied
     * @return the FixedPoint value result of multiplication
     */
    public FixedPoint multiply(final int op2) {
        // This is the only arithmetic method that returns the receiver itself instead of null, so
        // a chained call on its result does not throw. The receiver is left unchanged.
        return this;
    }

    /**
     * Divide itself with a FixedPoint value.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the FixedPoint object to be divided the object with
     * @return the FixedPoint which is result of dividion
     */
    public FixedPoint divide(final FixedPoint op2) {
        // Returns null even for a zero divisor; no ArithmeticException is thrown.
        return null;
    }

    /**
     * Divide itself with an int value.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the integer value to be divided the object with
     * @return the FixedPoint which is result of dividion
     */
    public FixedPoint divide(final int op2) {
        // Returns null, and dividing by 0 throws nothing.
        return null;
    }

    /**
     * Returns the sine of the radian argument.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param rad the FixedPoint value of radian to be calculated the sine
     * @return the sine of the argument as a FixedPoint
     */
    public FixedPoint sin(final FixedPoint rad) {
        // Returns null for every angle; rad is not read, so null is accepted.
        return null;
    }

    /**
     * Returns the cosine of the radian argument.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param rad the FixedPoint value of radian to be calculated the cosine
     * @return the cosine of the argument as a FxiedPoint
     */
    public FixedPoint cos(final FixedPoint rad) {
        // Behaves like sin: null for every argument.
        return null;
    }

    /**
     * Returns the tangent of the radian argument.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param rad the FixedPoint value of radian to be calculated the tangent
     * @return the tangent of the agument as a FixedPoint value
     */
    public FixedPoint tan(final FixedPoint rad) {
        // Returns null even at angles where the tangent is undefined, and raises no exception.
        return null;
    }

    /**
     * Returns the arc sine of theta [-pi/2.._-pi/2]. If the argument is
     * not in the range [-1..1], it raises an exception.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the FixedPoint value to be applied asin
     * @return the FixedPoint value of arc sine
     */
    public FixedPoint asin(final FixedPoint op2) {
        // No range check is made: arguments outside [-1..1] return null and raise nothing,
        // whatever the description above says.
        return null;
    }

    /**
     * Returns the arc cosine of theta [0..pi]. If the argument is not in
     * range [-1..1], it raises an exception.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @param op2 the FixedPoint value to be applied acos
     * @return the FixedPoint value of arc cosine
     */
    public FixedPoint acos(final FixedPoint op2) {
        // As with asin, out-of-range input raises no exception, and the result is always null.
        return null;
    }

    /**
     * Returns the arc tangent of theta[-pi/2.._pi_/2].
     *
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the FixedPoint value to be applied atan
     * @return the FixedPoint value of arc tangent
     */
    public FixedPoint atan(final FixedPoint op2) {
        // Returns null for every argument.
        return null;
    }

    /**
     * Returns the square root of the value.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return the square root of the value as a FixedPoint object
     */
    public FixedPoint sqrt() {
        // Returns null; a negative value does not throw.
        return null;
    }

    /**
     * Returns the inverse of the value.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return the inverse of the value
     */
    public FixedPoint inverse() {
        // Returns null; a zero value does not throw.
        return null;
    }

    /**
     * Returns e raised to the power of the integer.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return e rasied to the power of the integer
     */
    public FixedPoint pow() {
        // Takes no exponent argument and always returns null.
        return null;
    }

    /**
     * Indicates whether the FixedPoint represents an infinite number.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return true if the FixedPoint is infinite, false otherwise
     */
    public boolean isInfinite() {
        // Always false, so a branch guarded by this check is never taken.
        return false;
    }

    /**
     * Creates and returns a copy of the object.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return a copy of the object, or null if the object cannot be copied.
     */
    public Object clone() {
        // Never calls Object.clone, so no CloneNotSupportedException arises even though the class
        // does not implement Cloneable. The caller gets null, not a copy.
        return null;
    }

    /**
     * Returns the constant π, the ratio of the circumference of a circle to its diameter.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return reference to the constant π
     */
    public static FixedPoint getPI() {
        // Every call yields null; no shared constant instance exists.
        return null;
    }

    /**
     * Returns the maximum value of the FixedPoint.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return the maximum value
     */
    public static FixedPoint getMaximum() {
        // Returns null, so it cannot serve as a bound in comparisons without a
        // NullPointerException.
        return null;
    }

    /**
     * Returns the minimum value of the FixedPoint.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     * </p>
     *
     * @return the minimum value
     */
    public static FixedPoint getMinimum() {
        // Returns null, like getMaximum.
        return null;
    }

}
