package com.ixvoza.v10.util;

/**
 * The <code>Vector2D</code> class represents a vector in 2D space. This is a mock
 * class needed for UI components. This class does not provide any implemented
 * functions and only provides public interface.
 * <p>

 */
public class Vector2D {
    /**
     * Creates a new Vector2D with the specified x and y values.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this constructor does not do anything.
     *
     * @param x the x component of the new two-dimensional Vector2D.
     * @param y the y component of the new two-dimensional Vector2D.
     */
    public Vector2D(final FixedPoint x, final FixedPoint y) {
    }

    /**
     * Creates a new Vector2D with the specified x and y values.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this constructor does not do anything.
     *
     * @param x the x component of the new two-dimensional Vector2D.
     * @param y the y component of the new two-dimensional Vector2D.
     */
    public Vector2D(final int x, final int y) {
    }

    /**
     * Creates a new Vector2D with both of the x and y values equal to 0.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this constructor does not do anything.
     */
    public Vector2D() {
    }

    /**
     * Add a 2D vector to <code>this</code>.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the 2D vector to be added to <code>this</code>
     */
    public void add(final Vector2D op2) {
    }

    /**
     * Add integer components to the vector.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param x the x component which will be added to <code>this</code>
     * @param y the y component which will be added to <code>this</code>
     */
    public void add(final int x, final int y) {
    }

    /**
     * Subtract a 2D vector from <code>this</code>.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op2 the 2D specified to be subtracted from <code>this</code>
     */
    public void subtract(final Vector2D op2) {
    }

    /**
     * Subtract integer components to the vector.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param x the x component which will be subtracted from <code>this</code>
     * @param y the y component which will be subtracted from <code>this</code>
     */
    public void subtract(final int x, final int y) {
    }

    /**
     * Normalize <code>this</code>.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     */
    public void normalize() {
    }

    /**
     * Calculate the inner product of two 2D vectors.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op1 the 2D vector
     * @param op2 the 2D vector
     * @return the result of calculating the inner product of two vectors
     */
    public static FixedPoint innerProduct(final Vector2D op1, final Vector2D op2) {
        // Returns null whatever the operands are, so null vectors are accepted and no product is
        // ever formed.
        return null;
    }

    /**
     * Calculate the outer product of two 2D vectors.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param op1 the 2D vector
     * @param op2 the 2D vector
     * @return the result of calculating the outer product of two vectors
     */
    public static FixedPoint outerProduct(final Vector2D op1, final Vector2D op2) {
        // Returns null like innerProduct; neither operand nor their order is read.
        return null;
    }

    /**
     * Sets the value of <code>this</code>.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param x the x component
     * @param y the y component
     */
    public void setValue(final int x, final int y) {
    }

    /**
     * Sets the value of <code>this</code>.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @param x the x component of the two-dimensional Vector2D
     * @param y the y component of the two-dimensional Vector2D
     */
    public void setValue(final FixedPoint x, final FixedPoint y) {
    }

    /**
     * Returns the x component of the two-dimensional Vector2D.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @return the x component
     */
    public FixedPoint getX() {
        // Always null, even after setValue or a constructor with values, because no component is
        // stored. Calling a FixedPoint method on the result throws NullPointerException.
        return null;
    }

    /**
     * Returns the y component of the two-dimensional Vector2D.
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @return the y component
     */
    public FixedPoint getY() {
        // Always null, for the same reason as getX.
        return null;
    }

    /**
     * Creates and returns a copy of the object.
     *
     * <p>
     * Please be aware this is a mock method used in UI components. The internal implementation
     * of this class does not work and this method does not do anything.
     *
     * @return a copy of the object, or null if the object cannot be copied.
     */
    public Object clone() {
        // Never calls Object.clone, so no CloneNotSupportedException arises even though Vector2D
        // does not implement Cloneable. Callers receive null rather than a copy, and casting that
        // result to Vector2D still gives null.
        return null;
    }

}
