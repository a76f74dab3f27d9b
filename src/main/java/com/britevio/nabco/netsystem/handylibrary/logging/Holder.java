package com.britevio.nabco.netsystem.handylibrary.logging;

public class Holder<T> {

   public void setValue(T value) {
      throw null;
   }
}
