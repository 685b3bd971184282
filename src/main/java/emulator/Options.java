package emulator;

/**
 * Interface used to store enabled features
 */
public interface Options {
    /**
     * Interface fields are implicitly public static final compile-time constants.
     */
    public boolean kCompileAll = true;
    public boolean kRemoteVersion = false;
}
