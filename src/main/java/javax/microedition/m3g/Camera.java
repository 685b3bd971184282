/*
 * A Node storing projection parameters: it starts as GENERIC, and setPerspective switches it to
 * PERSPECTIVE together with the field of view, aspect ratio and near and far distances.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48;
    public static final int PERSPECTIVE = 50;

    int projection = GENERIC;
    float fovy;
    float aspectRatio;
    float near;
    float far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        projection = PERSPECTIVE;
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
