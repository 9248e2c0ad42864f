package com.sap.techmon.systems;

import com.sap.techmon.entities.TechnicalSystem;

/*This Factory(SystemFactory) implements the operation differently many times. Here, we can create
 * any objects (System objects) by calling the factory method.
 */
public class SystemFactory implements ISystemFactory {
	//Creates the TechnicalSystem.
	@Override
	public ISystem createTechnicalSystem() {
		// TechnicalSystem comes from the entities package, while the other kinds live in this
		// package.
		return new TechnicalSystem();
	}
	
	//Creates the TechnicalInstance.
	@Override
	public ISystem createTechnicalInstance() {
		return new TechnicalInstance();
	}
	
	//Creates the TechnicalHost.
	@Override
	public ISystem createTechnicalHost() {
		return new TechnicalHost();
	}
	
	//Creates the DataBase.
	@Override
	public ISystem createDataBase() {
		return new DataBase();
	}
	
	/**
	 * Not declared in ISystemFactory, so it can only be reached through a SystemFactory reference,
	 * not through the ISystemFactory that AbstractFactory returns.
	 */
	public ISystem createCustomSystem(){
		return new OtherSystem();
	}
}
