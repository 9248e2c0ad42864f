/*
 * Checks that the factory from AbstractFactory creates each system kind as exactly its class, not
 * a subclass, and returns distinct objects on repeated calls.
 */
package com.sap.techmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.sap.techmon.entities.TechnicalSystem;
import com.sap.techmon.systems.AbstractFactory;
import com.sap.techmon.systems.DataBase;
import com.sap.techmon.systems.ISystemFactory;
import com.sap.techmon.systems.OtherSystem;
import com.sap.techmon.systems.SystemFactory;
import com.sap.techmon.systems.TechnicalHost;
import com.sap.techmon.systems.TechnicalInstance;

import org.junit.Test;

/** Job 18: the factory gives each kind of system as its own class, a new object per call. */
public class SystemFactoryTest {

	@Test
	public void eachKindComesOutAsItsClass() {
		ISystemFactory factory = AbstractFactory.getSystemFactory();
		assertEquals(TechnicalSystem.class, factory.createTechnicalSystem().getClass());
		assertEquals(TechnicalInstance.class, factory.createTechnicalInstance().getClass());
		assertEquals(TechnicalHost.class, factory.createTechnicalHost().getClass());
		assertEquals(DataBase.class, factory.createDataBase().getClass());
		// The cast assumes that the returned factory is a SystemFactory; it fails otherwise.
		assertEquals(OtherSystem.class, ((SystemFactory) factory).createCustomSystem().getClass());
		// Two calls give two objects, so created systems are not shared.
		assertNotSame(factory.createDataBase(), factory.createDataBase());
	}
}
