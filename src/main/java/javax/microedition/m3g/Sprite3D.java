/*
 * A Node subclass with no state of its own.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {
}
