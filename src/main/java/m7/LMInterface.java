package m7;

/**
 * Implemented by the class that is told when the license check has finished.
 */
public interface LMInterface {
  /*
   * Called when the license check has completed.
   */
  void completedLicenseCheck();
}
