/*
 * Sorts string keys by their int value, so "4" comes before "30"; Integer.parseInt throws
 * NumberFormatException on a non-numeric key.
 */
package com.sap.techmon.model;

import java.util.Comparator;

class EventSorter implements Comparator<String> {
	
	public int compare(String key1, String key2) {
      	
    	int intKey1 = Integer.parseInt(key1);
    	int intKey2 = Integer.parseInt(key2);
    	
        if(intKey1 == intKey2) {
          return 0;
        } else if(intKey1 < intKey2) {
          return -1;
        } else {
          return 1;
        }
    }
}
