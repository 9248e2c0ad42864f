/*
 * Orders map keys by their integer value, so "9" sorts before "10"; a key that is not a decimal
 * int makes Integer.parseInt throw NumberFormatException.
 */
package com.sap.techmon.model;

import java.util.Comparator;

class AlertComparator implements Comparator<String>{
   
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
