/*
 * Stand-in for the maker's mobile SDK parser (com.sap.mobile.lib.sdmparser), which no registry
 * serves: an OData $metadata schema.
 */
package com.sap.mobile.lib.sdmparser;

public interface ISDMODataSchema {

	/**
	 * The entity set reached from an entity set through one of its navigation properties.
	 * @param collectionId name of the source entity set
	 * @param navigationProperty name of the navigation property of its entity type
	 * @return the target entity set name, or null when the schema does not know it
	 */
	String getTargetCollectionId(String collectionId, String navigationProperty);
}
