/*
 * A Node subclass with no state of its own.
 */
package javax.microedition.m3g;

public class Group extends Node {
}
