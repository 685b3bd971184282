/*
 * Abstract base of Camera, Light, Group, Mesh and Sprite3D; it adds nothing to Object3D.
 */
package javax.microedition.m3g;

public abstract class Node extends Object3D {
}
