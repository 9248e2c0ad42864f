/*
 * Stand-in for the maker's mobile SDK parser (com.sap.mobile.lib.sdmparser), which no registry
 * serves: reads OData v2 Atom replies (service document, $metadata, feeds and entries) with the
 * platform's namespace-aware DOM parser.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SDMParser {

	private static final String APP_NS = "http://www.w3.org/2007/app";
	private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	private static final String EDMX_NS = "http://schemas.microsoft.com/ado/2007/06/edmx";
	private static final String METADATA_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
	private static final String RELATED = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/";

	/**
	 * The preferences (null in demo mode before they are initialized) and logger are not needed
	 * to parse.
	 */
	public SDMParser(SDMPreferences preferences, SDMLogger logger) {
	}

	/**
	 * Reads an AtomPub service document.
	 * @param in the document
	 * @return the collections it offers
	 * @throws SDMParserException when it is not well-formed or not a service document
	 */
	public ISDMODataServiceDocument parseSDMODataServiceDocumentXML(InputStream in) throws SDMParserException {
		Element root = parse(in, APP_NS, "service");
		final List<String> collections = new ArrayList<String>();
		for (Element workspace : children(root, APP_NS, "workspace")) {
			for (Element collection : children(workspace, APP_NS, "collection")) {
				collections.add(collection.getAttribute("href"));
			}
		}
		return new ISDMODataServiceDocument() {
			public List<String> getCollectionIds() {
				return collections;
			}
		};
	}

	/**
	 * Reads an OData $metadata (EDMX) document.
	 * @param in the document
	 * @param serviceDocument the service document read before
	 * @return the schema: for each entity set, the entity set each navigation property leads to
	 * @throws SDMParserException when it is not well-formed or not an EDMX document
	 */
	public ISDMODataSchema parseSDMODataSchemaXML(InputStream in, ISDMODataServiceDocument serviceDocument)
			throws SDMParserException {
		Element root = parse(in, EDMX_NS, "Edmx");
		Map<String, String> setTypes = new HashMap<String, String>();
		Map<String, String> typeSets = new HashMap<String, String>();
		Map<String, Map<String, String[]>> navigations = new HashMap<String, Map<String, String[]>>();
		Map<String, Map<String, String>> associationEnds = new HashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> associationSetEnds = new HashMap<String, Map<String, String>>();
		for (Element dataServices : children(root, EDMX_NS, "DataServices")) {
			for (Element schema : children(dataServices, null, "Schema")) {
				String namespace = schema.getAttribute("Namespace") + ".";
				for (Element type : children(schema, null, "EntityType")) {
					Map<String, String[]> navs = new HashMap<String, String[]>();
					for (Element nav : children(type, null, "NavigationProperty")) {
						navs.put(nav.getAttribute("Name"),
								new String[] { nav.getAttribute("Relationship"), nav.getAttribute("ToRole") });
					}
					navigations.put(namespace + type.getAttribute("Name"), navs);
				}
				for (Element association : children(schema, null, "Association")) {
					associationEnds.put(namespace + association.getAttribute("Name"), ends(association, "Type"));
				}
				for (Element container : children(schema, null, "EntityContainer")) {
					for (Element set : children(container, null, "EntitySet")) {
						setTypes.put(set.getAttribute("Name"), set.getAttribute("EntityType"));
						typeSets.put(set.getAttribute("EntityType"), set.getAttribute("Name"));
					}
					for (Element set : children(container, null, "AssociationSet")) {
						associationSetEnds.put(set.getAttribute("Association"), ends(set, "EntitySet"));
					}
				}
			}
		}
		final Map<String, Map<String, String>> targets = new HashMap<String, Map<String, String>>();
		for (Map.Entry<String, String> set : setTypes.entrySet()) {
			Map<String, String> setTargets = new HashMap<String, String>();
			Map<String, String[]> navs = navigations.get(set.getValue());
			if (navs != null) {
				for (Map.Entry<String, String[]> nav : navs.entrySet()) {
					String relationship = nav.getValue()[0];
					String toRole = nav.getValue()[1];
					Map<String, String> ends = associationSetEnds.get(relationship);
					String target = ends == null ? null : ends.get(toRole);
					if (target == null && associationEnds.containsKey(relationship)) {
						target = typeSets.get(associationEnds.get(relationship).get(toRole));
					}
					setTargets.put(nav.getKey(), target);
				}
			}
			targets.put(set.getKey(), setTargets);
		}
		return new ISDMODataSchema() {
			public String getTargetCollectionId(String collectionId, String navigationProperty) {
				Map<String, String> setTargets = targets.get(collectionId);
				return setTargets == null ? null : setTargets.get(navigationProperty);
			}
		};
	}

	/**
	 * Reads an Atom feed, or a single entry, of a collection.
	 * @param in the document
	 * @param collectionId the entity set the entries belong to
	 * @param schema the schema the link targets are looked up in
	 * @return the entries in document order
	 * @throws SDMParserException when it is not well-formed or neither a feed nor an entry
	 */
	public List<ISDMODataEntry> parseSDMODataEntriesXML(InputStream in, String collectionId, ISDMODataSchema schema)
			throws SDMParserException {
		Element root = parse(in, ATOM_NS, null);
		List<Element> entryElements;
		if ("feed".equals(root.getLocalName())) {
			entryElements = children(root, ATOM_NS, "entry");
		} else if ("entry".equals(root.getLocalName())) {
			entryElements = new ArrayList<Element>();
			entryElements.add(root);
		} else {
			throw new SDMParserException("Not an OData feed or entry: root element is " + root.getLocalName());
		}
		List<ISDMODataEntry> entries = new ArrayList<ISDMODataEntry>();
		for (Element entry : entryElements) {
			final Map<String, String> values = new LinkedHashMap<String, String>();
			Element parent = entry;
			for (Element content : children(entry, ATOM_NS, "content")) {
				parent = content;
			}
			for (Element properties : children(parent, METADATA_NS, "properties")) {
				for (Element property : children(properties, null, null)) {
					values.put(property.getLocalName(), property.getTextContent());
				}
			}
			final List<ISDMODataLink> links = new ArrayList<ISDMODataLink>();
			for (Element link : children(entry, ATOM_NS, "link")) {
				String rel = link.getAttribute("rel");
				if (rel.startsWith(RELATED)) {
					String navigationProperty = rel.substring(RELATED.length());
					String target = schema == null ? null : schema.getTargetCollectionId(collectionId, navigationProperty);
					links.add(new Link(target == null ? navigationProperty : target, resolve(link)));
				}
			}
			entries.add(new ISDMODataEntry() {
				public Map<String, String> getPropertyValues() {
					return values;
				}

				public List<ISDMODataLink> getRelatedDataLinks() {
					return links;
				}
			});
		}
		return entries;
	}

	/** A navigation link: the entity set it leads to and its resolved URL. */
	private static class Link implements ISDMODataLink {

		private final String targetCollectionId;
		private final String url;

		Link(String targetCollectionId, String url) {
			this.targetCollectionId = targetCollectionId;
			this.url = url;
		}

		public String getTargetCollectionId() {
			return targetCollectionId;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Parses the stream and checks the root element.
	 * @param name the root's local name, or null for any
	 */
	private static Element parse(InputStream in, String namespace, String name) throws SDMParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (SAXException e) {
			throw new SDMParserException("Not well-formed XML: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new SDMParserException("Cannot read XML: " + e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new SDMParserException("No XML parser: " + e.getMessage(), e);
		}
		if (!namespace.equals(root.getNamespaceURI()) || (name != null && !name.equals(root.getLocalName()))) {
			throw new SDMParserException("Unexpected root element {" + root.getNamespaceURI() + "}"
					+ root.getLocalName() + ", expected {" + namespace + "}" + (name == null ? "feed or entry" : name));
		}
		return root;
	}

	/** The child elements with that namespace (null: any) and local name (null: any). */
	private static List<Element> children(Element parent, String namespace, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (namespace == null || namespace.equals(node.getNamespaceURI()))
					&& (name == null || name.equals(node.getLocalName()))) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/** Role -> the given attribute, of each End child of an Association or AssociationSet. */
	private static Map<String, String> ends(Element parent, String attribute) {
		Map<String, String> ends = new HashMap<String, String>();
		for (Element end : children(parent, null, "End")) {
			ends.put(end.getAttribute("Role"), end.getAttribute(attribute));
		}
		return ends;
	}

	/** The link's href resolved against the nearest xml:base. */
	private static String resolve(Element link) throws SDMParserException {
		String href = link.getAttribute("href");
		for (Node node = link; node instanceof Element; node = node.getParentNode()) {
			String base = ((Element) node).getAttributeNS(XML_NS, "base");
			if (base != null && base.length() > 0) {
				try {
					return URI.create(base).resolve(href).toString();
				} catch (IllegalArgumentException e) {
					throw new SDMParserException("Invalid link href " + href + " or xml:base " + base, e);
				}
			}
		}
		return href;
	}
}
