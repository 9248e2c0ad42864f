/*
 * ManagedObjectBase subclass with no members of its own, built by
 * SystemFactory.createCustomSystem.
 */
package com.sap.techmon.systems;

import com.sap.techmon.entities.ManagedObjectBase;

public class OtherSystem extends ManagedObjectBase {
	public OtherSystem(){
		super();
	}
}
