/*
 * An Object3D holding one optional Image2D, reported by getReferences when set; Appearance in turn
 * reports the Texture2D.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Object3D {

    private Image2D image;

    public Image2D getImage() {
        return image;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    void addReferences(Vector refs) {
        addReference(refs, image);
    }
}
