/*
 * Stand-in for the maker's mobile SDK parser (com.sap.mobile.lib.sdmparser), which no registry
 * serves: a navigation link of an entry.
 */
package com.sap.mobile.lib.sdmparser;

public interface ISDMODataLink {

	/** The entity set the link leads to. */
	String getTargetCollectionId();

	/** The link's href, resolved against the entry's or feed's xml:base. */
	String getUrl();
}
