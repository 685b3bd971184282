/*
 * Abstract Object3D with no members; Graphics3D subclasses it anonymously for its empty render
 * input.
 */
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
