/*
 * Read-only accessors for package-private size and mutability fields.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {

    int width;
    int height;
    boolean mutable;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isMutable() {
        return mutable;
    }
}
