/*
 * Holds a 4x4 float matrix and composes transforms in place: postTranslate and postRotate build a
 * new matrix and fold it in through postMultiply. Construction starts from identity or a copy, and
 * set copies values, so two Transforms never share an array.
 */
package javax.microedition.m3g;

/**
 * A 4x4 matrix stored row by row; vectors are columns, so post-multiplying applies the new
 * transform first.
 */
public class Transform {

    /**
     * Indexed row * 4 + column; e.g. m[3], m[7] and m[11] form the last column, where
     * postTranslate puts the translation.
     */
    float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        set(transform);
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++)
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
    }

    public void postMultiply(Transform transform) {
        // Results go into a fresh array so that m is not overwritten while it is still being read,
        // which also lets t.postMultiply(t) work.
        float[] r = new float[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                for (int k = 0; k < 4; k++)
                    r[i * 4 + j] += m[i * 4 + k] * transform.m[k * 4 + j];
        m = r;
    }

    public void postTranslate(float tx, float ty, float tz) {
        Transform t = new Transform();
        t.m[3] = tx;
        t.m[7] = ty;
        t.m[11] = tz;
        postMultiply(t);
    }

    /**
     * Rotates by angle degrees about the axis, which need not be of unit length.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0)
            return;
        float len = (float)Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero-length axis has no direction to normalise.
        if (len == 0)
            throw new IllegalArgumentException();
        ax /= len;
        ay /= len;
        az /= len;
        double rad = Math.toRadians(angle);
        float c = (float)Math.cos(rad);
        float s = (float)Math.sin(rad);
        float d = 1 - c;
        Transform r = new Transform();
        // Axis-angle rotation matrix; e.g. 90 degrees about (0, 0, 1) gives c ≈ 0 and s = 1, so
        // m[1] = -1 and m[4] = 1, turning x into y.
        r.m[0] = ax * ax * d + c;      r.m[1] = ax * ay * d - az * s; r.m[2] = ax * az * d + ay * s;
        r.m[4] = ay * ax * d + az * s; r.m[5] = ay * ay * d + c;      r.m[6] = ay * az * d - ax * s;
        r.m[8] = az * ax * d - ay * s; r.m[9] = az * ay * d + ax * s; r.m[10] = az * az * d + c;
        postMultiply(r);
    }
}
