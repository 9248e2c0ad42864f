/*
 * ManagedObjectBase subclass with no members of its own, built by
 * SystemFactory.createTechnicalInstance.
 */
package com.sap.techmon.systems;

import com.sap.techmon.entities.ManagedObjectBase;

public class TechnicalInstance extends ManagedObjectBase {
	
	public TechnicalInstance(){
		super();
	}
}
