package com.sap.techmon.systems;

/* The Factory defines a common interface for creating different objects(System classes).
 * Here, the SystemFactory is initialized. The SystemFactory can be used to create the 
 * various types of Systems.
 */
public abstract class AbstractFactory {
	//creates the SystemFactory.
	public static ISystemFactory getSystemFactory() {
		// Builds a new SystemFactory on every call; nothing is cached.
		return new SystemFactory();
	}
}
