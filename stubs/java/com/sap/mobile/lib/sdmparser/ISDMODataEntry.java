/*
 * Stand-in for the maker's mobile SDK parser (com.sap.mobile.lib.sdmparser), which no registry
 * serves: one Atom entry of an OData collection.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.List;
import java.util.Map;

public interface ISDMODataEntry {

	/** Property name -> value ("" when empty), in document order. */
	Map<String, String> getPropertyValues();

	/** The entry's navigation links. */
	List<ISDMODataLink> getRelatedDataLinks();
}
