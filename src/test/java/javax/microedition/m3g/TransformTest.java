/*
 * Checks that Transform post-operations multiply on the right, so a later post-operation acts on
 * points before the earlier ones. It also checks that a rotation needs a nonzero axis unless its
 * angle is zero.
 */
package javax.microedition.m3g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransformTest {

    // As M3GViewer builds its world and camera transforms.
    @Test
    public void postOperationsApplyTheNewTransformFirst() {
        Transform t = new Transform();
        t.postTranslate(1, 2, 3);
        // The axis (0,0,2) is not of unit length, yet the expected matrix holds a pure 90 degree
        // turn about z, so the axis is normalised.
        t.postRotate(90, 0, 0, 2);
        Transform copy = new Transform(t);
        Transform shift = new Transform();
        shift.postTranslate(1, 0, 0);
        // t becomes translate(1,2,3) * rotate * shift: the rotated shift (0,1,0) is added to the
        // translation, so the column m[3], m[7], m[11] ends at (1,3,3).
        t.postMultiply(shift);

        // The shift went through the rotation: (1, 0, 0) became (0, 1, 0).
        assertArrayEquals(new float[] {0, -1, 0, 1,  1, 0, 0, 3,  0, 0, 1, 3,  0, 0, 0, 1}, t.m, 1e-6f);
        // The copy made before postMultiply keeps m[7] = 2, so it does not share its matrix array
        // with t.
        assertEquals(2, copy.m[7], 0);

        t.setIdentity();
        // A zero angle about a zero axis is accepted and leaves the identity, unlike a nonzero
        // angle about the same axis.
        t.postRotate(0, 0, 0, 0);
        assertArrayEquals(new Transform().m, t.m, 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rotationAboutNoAxisIsRefused() {
        new Transform().postRotate(10, 0, 0, 0);
    }
}
