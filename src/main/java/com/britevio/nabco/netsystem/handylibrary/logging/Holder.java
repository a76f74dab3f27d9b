/*
 * Generic container whose single value is written through setValue.
 */
package com.britevio.nabco.netsystem.handylibrary.logging;

public class Holder<T> {

   private T value;

   public void setValue(T value) {
      this.value = value;
   }
}
