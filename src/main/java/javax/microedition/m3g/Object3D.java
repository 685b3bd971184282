/*
 * Root of the scene classes: duplicate clones through Cloneable, and getReferences collects direct
 * references through the addReferences hook, which subclasses override to report their non-null
 * fields via addReference.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {

    /**
     * A shallow copy: referenced objects are shared. Classes that own arrays copy those, so a
     * setter called on the copy never reaches the original.
     */
    public Object3D duplicate() {
        try {
            return (Object3D)clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable; InternalError keeps the checked
            // exception out of duplicate's signature.
            throw new InternalError(e.toString());
        }
    }

    /**
     * Returns the number of directly referenced objects and, given an array, fills it with them.
     */
    public int getReferences(Object3D[] references) {
        Vector refs = new Vector();
        addReferences(refs);
        if (references != null) {
            // Checked before copying, so a short array is rejected with nothing written; e.g. 3
            // references and a length-2 array throw.
            if (references.length < refs.size())
                throw new IllegalArgumentException();
            refs.copyInto(references);
        }
        // The count is returned either way, so a first call with null can size the array passed on
        // a second call.
        return refs.size();
    }

    void addReferences(Vector refs) {
    }

    static void addReference(Vector refs, Object3D o) {
        if (o != null)
            refs.addElement(o);
    }
}
