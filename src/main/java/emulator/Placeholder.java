/*
 * Holds one empty static method that does nothing when called.
 */
package emulator;

class Placeholder {
  static void noop() { }
}
