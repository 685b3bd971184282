/*
 * Stores the compositing settings: a blending mode, an alpha threshold, a depth offset made of a
 * factor and units, and enable flags for depth test, depth write, color write and alpha write. The
 * constructor sets defaults. The blending and threshold setters reject out-of-range values, and
 * the other setters store their arguments as given. Each getter returns its stored field, and no
 * call order is required.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D implements Cloneable
{
    /**
     * The five blending constants run from 64 to 68 with no gaps, so setBlending can validate them
     * with a single range test.
     */
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;
    private int m_blendingMode;
    private float m_alphaThreshold;
    private float m_depthOffsetFactor;
    private float m_depthOffsetUnits;
    private boolean m_depthTest;
    private boolean m_depthWrite;
    private boolean m_colorWrite;
    private boolean m_alphaWrite;

    /**
     * A new instance starts with REPLACE blending, a zero threshold, zero depth offset and all
     * four enable flags on.
     */
    public CompositingMode()
    {
        m_blendingMode      = REPLACE;
        m_alphaThreshold    = 0.0f;
        m_depthOffsetFactor = 0.0f;
        m_depthOffsetUnits  = 0.0f;
        m_depthTest         = true;
        m_depthWrite        = true;
        m_colorWrite        = true;
        m_alphaWrite        = true;
    }

    public void setBlending(int mode)
    {
        // Any value outside 64..68 is rejected, so 63 or 69 throws and the stored mode stays
        // unchanged.
        if (mode < ALPHA || mode > REPLACE)
        {
            throw new IllegalArgumentException();
        }
        m_blendingMode = mode;
    }

    public int getBlending()
    {
        return m_blendingMode;
    }

    public void setAlphaThreshold(float threshold)
    {
        // The bounds are inclusive, so 0.0 and 1.0 are accepted while 1.01 throws.
        if (threshold < 0.0f || threshold > 1.0f)
        {
            throw new IllegalArgumentException();
        }
        m_alphaThreshold = threshold;
    }

    public float getAlphaThreshold()
    {
        return m_alphaThreshold;
    }

    public void setAlphaWriteEnable(boolean enable)
    {
        m_alphaWrite = enable;
    }

    public boolean isAlphaWriteEnabled()
    {
        return m_alphaWrite;
    }

    public void setColorWriteEnable(boolean enable)
    {
        m_colorWrite = enable;
    }

    public boolean isColorWriteEnabled()
    {
        return m_colorWrite;
    }

    public void setDepthWriteEnable(boolean enable)
    {
        m_depthWrite = enable;
    }

    public boolean isDepthWriteEnabled()
    {
        return m_depthWrite;
    }

    public void setDepthTestEnable(boolean enable)
    {
        m_depthTest = enable;
    }

    public boolean isDepthTestEnabled()
    {
        return m_depthTest;
    }

    /**
     * Neither value is range-checked, so negative offsets are stored as given.
     */
    public void setDepthOffset(float factor, float units)
    {
        m_depthOffsetFactor = factor;
        m_depthOffsetUnits = units;
    }

    public float getDepthOffsetFactor()
    {
        return m_depthOffsetFactor;
    }

    public float getDepthOffsetUnits()
    {
        return m_depthOffsetUnits;
    }
}
