/*
 * Stand-in for the maker's mobile SDK parser (com.sap.mobile.lib.sdmparser), which no registry
 * serves: an AtomPub service document.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.List;

public interface ISDMODataServiceDocument {

	/** The href of each collection the service offers, in document order. */
	List<String> getCollectionIds();
}
