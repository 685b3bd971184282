/*
 * Holds a named entry's size, count, property table and stream handle, with an active flag whose
 * three accessors synchronize on the entry.
 */
package emulator;

import java.util.Hashtable;

/**
 * For anything with a named set of properties.
 */
class StatefulEntry {
  String     name;
  long       size;
  int        count;
  Hashtable  properties = new Hashtable();
  TrackedByteArrayInputStream handle;

  boolean active;

  synchronized boolean getActive() {
    return this.active;
  }

  synchronized void activate() {
    this.active = true;
  }

  synchronized void deactivate() {
    this.active = false;
  }
}
