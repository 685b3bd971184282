/*
 * Holds an appearance's rendering attributes: compositing mode, fog, material, polygon mode and
 * one texture per texture unit, each a plain reference with a getter and setter. duplicate gives
 * the copy its own texture array, and addReferences reports every non-null attribute to
 * Object3D.getReferences.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D {

    private CompositingMode compositingMode;
    private Fog fog;
    private Material material;
    private PolygonMode polygonMode;
    /**
     * One slot per texture unit; getTexture and setTexture index it directly, so an index outside
     * 0..NumTextureUnits-1 throws ArrayIndexOutOfBoundsException.
     */
    private Texture2D[] textures = new Texture2D[Graphics3D.NumTextureUnits];

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public Fog getFog() {
        return fog;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Object3D duplicate() {
        Appearance copy = (Appearance)super.duplicate();
        // Without this, the shallow clone would share the array, and setTexture on either object
        // would show in both.
        copy.textures = textures.clone();
        return copy;
    }

    void addReferences(Vector refs) {
        addReference(refs, compositingMode);
        addReference(refs, fog);
        addReference(refs, material);
        addReference(refs, polygonMode);
        // Empty slots are skipped by addReference, so with only unit 1 set the textures add one
        // reference, not two.
        for (int i = 0; i < textures.length; i++)
            addReference(refs, textures[i]);
    }
}
