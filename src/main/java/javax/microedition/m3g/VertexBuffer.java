/*
 * Holds a mesh's vertex arrays: positions with a scale and bias, normals, colours, and for each
 * texture unit a coordinate array with its own scale and bias. Setters copy the given bias into a
 * fresh three-element array, and getters write scale and bias into a caller's array only when the
 * matching vertex array is set. duplicate gives the copy its own per-unit arrays, and
 * addReferences reports every non-null vertex array.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class VertexBuffer extends Object3D {

    private VertexArray positions;
    private float positionScale;
    /**
     * Starts as zeros; setPositions replaces the array rather than writing into it.
     */
    private float[] positionBias = new float[3];
    private VertexArray normals;
    private VertexArray colors;
    private VertexArray[] texCoords = new VertexArray[Graphics3D.NumTextureUnits];
    private float[] texCoordScale = new float[Graphics3D.NumTextureUnits];
    /**
     * One three-element bias per texture unit, zero until setTexCoords replaces it.
     */
    private float[][] texCoordBias = new float[Graphics3D.NumTextureUnits][3];

    /**
     * Given an array, writes the scale into [0] and the bias into [1..3].
     */
    public VertexArray getPositions(float[] scaleBias) {
        // With no positions set, scaleBias is left untouched and null is returned.
        if (positions != null)
            getScaleBias(positionScale, positionBias, scaleBias);
        return positions;
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        positionScale = scale;
        // A private copy, so the caller may reuse its bias array afterwards.
        positionBias = copyBias(bias);
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        // Same rule as getPositions: an empty unit writes nothing, and an index outside
        // 0..NumTextureUnits-1 throws.
        if (texCoords[index] != null)
            getScaleBias(texCoordScale[index], texCoordBias[index], scaleBias);
        return texCoords[index];
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords[index] = texCoords;
        texCoordScale[index] = scale;
        texCoordBias[index] = copyBias(bias);
    }

    public VertexArray getNormals() {
        return normals;
    }

    public void setNormals(VertexArray normals) {
        this.normals = normals;
    }

    public VertexArray getColors() {
        return colors;
    }

    public void setColors(VertexArray colors) {
        this.colors = colors;
    }

    public Object3D duplicate() {
        // positionBias is shared with the clone, but setPositions assigns a new array, so a change
        // on either side leaves the other's bias as it was.
        VertexBuffer copy = (VertexBuffer)super.duplicate();
        copy.texCoords = texCoords.clone();
        copy.texCoordScale = texCoordScale.clone();
        // clone copies only the outer level, so the inner bias arrays stay shared; setTexCoords
        // replaces rather than writes into them, so the original is not affected.
        copy.texCoordBias = texCoordBias.clone();
        return copy;
    }

    void addReferences(Vector refs) {
        addReference(refs, positions);
        addReference(refs, normals);
        addReference(refs, colors);
        for (int i = 0; i < texCoords.length; i++)
            addReference(refs, texCoords[i]);
    }

    private static void getScaleBias(float scale, float[] bias, float[] scaleBias) {
        if (scaleBias == null)
            return;
        // A length-3 array is rejected before anything is written; length 4 or more is accepted
        // and extra entries are left as they were.
        if (scaleBias.length < 4)
            throw new IllegalArgumentException();
        scaleBias[0] = scale;
        System.arraycopy(bias, 0, scaleBias, 1, 3);
    }

    // A null bias means no bias.
    private static float[] copyBias(float[] bias) {
        float[] copy = new float[3];
        if (bias != null)
            System.arraycopy(bias, 0, copy, 0, 3);
        return copy;
    }
}
