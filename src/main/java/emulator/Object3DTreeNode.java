/*
 * Swing tree node that carries an Object3D as its user object and keeps the given label in a field
 * of its own.
 */
package emulator;

import javax.microedition.m3g.Object3D;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * An Object3D in the tree of MemoryViewFrame.TreeBuilder; label is its path below the root.
 */
class Object3DTreeNode extends DefaultMutableTreeNode {
	String label;

	Object3DTreeNode(Object3D object, String label) {
		super(object);
		this.label = label;
	}
}
