package com.sap.techmon.systems;

/*
 * The Abstract Factory pattern uses the factories which are capable of returning a single product. 
 * The Abstract Factory is the factory generating factories. 
 */
public interface ISystemFactory {
	/**
	 * One creator per system kind, and callers see each result only as ISystem.
	 */
	public abstract ISystem createTechnicalSystem();
	public abstract ISystem createTechnicalInstance();
	public abstract ISystem createTechnicalHost();
	public abstract ISystem createDataBase();
}
