/*
 * Holds an event type string and a source object of type T, both fixed at construction.
 */
package com.tormevel.best.samsung_ringtones;

public class EV<T> {
  private String eventType;
  private T source;

  public EV(String eventType, T source) {
    this.eventType = eventType;
    this.source = source;
  }

  public String getEventType() {
    return eventType;
  }

  public T getSource() {
    return source;
  }
}
