/*
 * Collects the result of a pick: the nearest hit found so far along a ray, with its node, submesh,
 * distance, per-unit texture coordinates and unit normal. A pick starts with initPick, which
 * stores the pick inputs and resets the nearest accepted parameter. Each candidate hit then goes
 * through test or fill, and fill overwrites the stored result only when its parameter is closer
 * than every earlier one. The public getters read whatever the last accepted fill left, or the
 * constructor defaults if none was accepted.
 */
package javax.microedition.m3g;

public class RayIntersection {

    float[] m_ray;
    Node m_intersectedNode;
    int m_submeshIndex;
    float m_distance;
    float[] m_textureCoordS;
    float[] m_textureCoordT;
    float[] m_normalVector;

    /**
     * The smallest hit parameter accepted so far; it starts at 0 until initPick, so test and fill
     * reject everything before initPick runs.
     */
    private float m_min;
    // Start of parameters
    private Node m_root;
    private float m_x;
    private float m_y;
    private Camera m_camera;

    public RayIntersection() {
        // Six zeros except element 2, which is 1; getRay returns this until initPick replaces the
        // array.
        m_ray = new float[6];
        m_ray[2] = 1.0f;
        m_intersectedNode = null;
        m_submeshIndex = 0;
        m_distance = 0;
        m_normalVector = new float[3];
        // The default normal (0, 0, 1) is the same value fill falls back to when no usable normal
        // is given.
        m_normalVector[2] = 1.0f;
        m_textureCoordS = new float[Graphics3D.NumTextureUnits];
        m_textureCoordT = new float[Graphics3D.NumTextureUnits];
        return;
    }

    public Node getIntersected() {
        return m_intersectedNode;
    }

    public void getRay(float[] ray) {
        if (ray == null)
            throw new java.lang.NullPointerException();
        if (ray.length < 6)
            throw new java.lang.IllegalArgumentException();
        // After initPick this copies from the caller's array, which then needs at least six
        // elements.
        System.arraycopy(m_ray, 0, ray, 0, 6);
        return;
    }

    public float getDistance() {
        return m_distance;
    }

    public int getSubmeshIndex() {
        return m_submeshIndex;
    }

    public float getTextureS(int unit) {
        if ((unit < 0) || unit >= Graphics3D.NumTextureUnits)
            throw new java.lang.IndexOutOfBoundsException();
        return m_textureCoordS[unit];
    }

    public float getTextureT(int unit) {
        if ((unit < 0) || unit >= Graphics3D.NumTextureUnits)
            throw new java.lang.IndexOutOfBoundsException();
        return m_textureCoordT[unit];
    }

    public float getNormalX() {
        return m_normalVector[0];
    }

    public float getNormalY() {
        return m_normalVector[1];
    }

    public float getNormalZ() {
        return m_normalVector[2];
    }

    protected Node getRoot() {
        return (m_root);
    }

    protected Camera getCamera() {
        return (m_camera);
    }

    protected float getPickX() {
        return (m_x);
    }

    protected float getPickY() {
        return (m_y);
    }

    protected void initPick(Node root, float[] ray, float x, float y, Camera camera) {
        m_root = root;
        // The caller's array is stored as given, so later changes to it show through getRay.
        m_ray = ray;
        m_x = x;
        m_y = y;
        m_camera = camera;
        // Resetting to the largest float lets the first hit with a positive parameter be accepted.
        m_min = Float.MAX_VALUE;
    }

    protected boolean test(float t) {
        // Both bounds are strict: with m_min at 5, t = 5 or t = 0 is rejected and t = 3 passes, so
        // on a tie the earlier hit is kept.
        return ((t) > 0.0f && (t) < m_min);
    }

    protected boolean fill(float t, float[] textureCoordS, float[] textureCoordT, int submeshIndex,
                           Node intersectedNode, float distance, float[] normalVector) {
        if ((t) > 0.0f && (t) < m_min) {
            // If either coordinate array is null, every unit is zeroed; otherwise textureCoordS's
            // length sets the count, so it must not exceed the unit count and textureCoordT must
            // be at least as long.
            if (textureCoordS == null || textureCoordT == null)
                for (int i = 0; i < m_textureCoordS.length; ++i)
                    m_textureCoordS[i] = m_textureCoordT[i] = 0.0f;
            else
                for (int i = 0; i < textureCoordS.length; ++i) {
                    m_textureCoordS[i] = textureCoordS[i];
                    m_textureCoordT[i] = textureCoordT[i];
                }
            m_submeshIndex = submeshIndex;
            m_distance = distance;
            m_intersectedNode = intersectedNode;
            if (normalVector != null) {
                m_normalVector[0] = normalVector[0];
                m_normalVector[1] = normalVector[1];
                m_normalVector[2] = normalVector[2];
                // Normalizes the given normal: (0, 3, 4) has length 5 and is stored as (0, 0.6,
                // 0.8).
                float len = (float) Math.sqrt(normalVector[0] * normalVector[0] +
                        normalVector[1] * normalVector[1] +
                        normalVector[2] * normalVector[2]);
                // Lengths at or below 0.00001 are treated as no normal and replaced with (0, 0,
                // 1).
                if (len > 0.00001f) {
                    m_normalVector[0] /= len;
                    m_normalVector[1] /= len;
                    m_normalVector[2] /= len;
                } else {
                    m_normalVector[0] = 0.0f;
                    m_normalVector[1] = 0.0f;
                    m_normalVector[2] = 1.0f;
                }

            } else {
                m_normalVector[0] = 0.0f;
                m_normalVector[1] = 0.0f;
                m_normalVector[2] = 1.0f;
            }
            // Raising the bar to this hit's parameter makes later calls accept only closer hits.
            m_min = t;
            return true;
        }
        return false;
    }
}
