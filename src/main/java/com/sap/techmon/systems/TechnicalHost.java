/*
 * ManagedObjectBase subclass with no members of its own, built by
 * SystemFactory.createTechnicalHost.
 */
package com.sap.techmon.systems;

import com.sap.techmon.entities.ManagedObjectBase;

public class TechnicalHost extends ManagedObjectBase {

	public TechnicalHost(){
		super();
	}
}
