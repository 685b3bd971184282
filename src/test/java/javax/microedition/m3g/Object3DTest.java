package javax.microedition.m3g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class Object3DTest {

    // Memory View asks for the count with null, then for the references.
    @Test
    public void referencesAreTheSetFields() {
        Appearance appearance = new Appearance();
        Material material = new Material();
        Texture2D texture = new Texture2D();
        appearance.setMaterial(material);
        appearance.setTexture(1, texture);

        assertEquals(2, appearance.getReferences(null));
        Object3D[] refs = new Object3D[2];
        appearance.getReferences(refs);
        assertSame(material, refs[0]);
        assertSame(texture, refs[1]);
        assertEquals(0, new Group().getReferences(null));
        try {
            appearance.getReferences(new Object3D[1]);
            throw new AssertionError("short array accepted");
        } catch (IllegalArgumentException e) {
        }
    }

    // The performance capture sets copies into a duplicate; the game's object must not change.
    @Test
    public void duplicateSharesReferencesButNotSlots() {
        Appearance appearance = new Appearance();
        Material material = new Material();
        Texture2D texture = new Texture2D();
        appearance.setMaterial(material);
        appearance.setTexture(0, texture);
        Appearance copy = (Appearance)appearance.duplicate();
        assertSame(material, copy.getMaterial());
        copy.setTexture(0, new Texture2D());
        assertSame(texture, appearance.getTexture(0));

        VertexBuffer buffer = new VertexBuffer();
        VertexArray texCoords = new VertexArray();
        buffer.setTexCoords(0, texCoords, 2, new float[] {1, 2, 3});
        ((VertexBuffer)buffer.duplicate()).setTexCoords(0, new VertexArray(), 5, null);
        float[] scaleBias = new float[4];
        assertSame(texCoords, buffer.getTexCoords(0, scaleBias));
        assertArrayEquals(new float[] {2, 1, 2, 3}, scaleBias, 0);
    }
}
