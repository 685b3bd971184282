/*
 * An Object3D with no state of its own, referenced from Appearance.
 */
package javax.microedition.m3g;

public class Material extends Object3D {
}
