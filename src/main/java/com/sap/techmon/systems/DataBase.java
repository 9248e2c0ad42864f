/*
 * Subclass of ManagedObjectBase adding nothing; SystemFactory.createDataBase returns it.
 */
package com.sap.techmon.systems;

import com.sap.techmon.entities.ManagedObjectBase;

public class DataBase extends ManagedObjectBase {

	public DataBase(){
		super();
	}
}
