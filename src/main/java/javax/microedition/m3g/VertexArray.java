/*
 * An Object3D with no state of its own, referenced from VertexBuffer.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
}
