/*
 * Holds the polygon-level render settings for culling, shading, winding and three lighting or
 * texturing flags, with each setter checking its argument before storing it. The getters return
 * the stored values unchanged. New instances start with back-face culling, smooth shading,
 * counter-clockwise winding and all three flags off.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D implements Cloneable {
    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;
    public static final int WINDING_CCW = 168;
    public static final int WINDING_CW = 169;
    private int m_culling = CULL_BACK;
    private int m_shading = SHADE_SMOOTH;
    private int m_winding = WINDING_CCW;
    private boolean m_twoSideLighting = false;
    private boolean m_localCameraLighting = false;
    private boolean m_perspectiveCorrection = false;

    public void setCulling(int mode) {
        // The three culling constants are consecutive, 160 to 162, so this range check accepts
        // exactly those; for example, 163 or 159 throws.
        if ((mode < CULL_BACK) || (mode > CULL_NONE))
            throw new java.lang.IllegalArgumentException();
        m_culling = mode;
    }

    public int getCulling() {
        return m_culling;
    }

    public void setWinding(int mode) {
        // Winding is checked against each constant by equality because its two values are the only
        // accepted ones.
        if ((mode != WINDING_CW) && (mode != WINDING_CCW))
            throw new java.lang.IllegalArgumentException();
        m_winding = mode;
    }

    public int getWinding() {
        return m_winding;
    }

    public void setShading(int mode) {
        // The same equality check applies to shading: only 164 and 165 pass.
        if ((mode != SHADE_FLAT) && (mode != SHADE_SMOOTH))
            throw new java.lang.IllegalArgumentException();
        m_shading = mode;
    }

    public int getShading() {
        return m_shading;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        m_twoSideLighting = enable;
        return;
    }

    public boolean isTwoSidedLightingEnabled() {
        return m_twoSideLighting;
    }

    public void setLocalCameraLightingEnable(boolean enable) {
        m_localCameraLighting = enable;
        return;
    }

    public boolean isLocalCameraLightingEnabled() {
        return m_localCameraLighting;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        m_perspectiveCorrection = enable;
        return;
    }

    public boolean isPerspectiveCorrectionEnabled() {
        return m_perspectiveCorrection;
    }
}
