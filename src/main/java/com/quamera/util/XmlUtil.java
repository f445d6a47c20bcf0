/*
 * Parses XML text into a DOM Document and runs a small slash-separated path lookup on it. The path
 * language is not full XPath: each step matches child nodes by exact node name, a step starting
 * with '@' reads an attribute and ends the walk, and a leading '/' starts from the owner document.
 * selectNodes returns its matches in MyNodeList. getTextContent turns a found attribute or element
 * into a string.
 */
package com.quamera.util;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil 
{
	/**
	 * Returns null when parsing fails for any reason.
	 */
	public static Document loadXML(String xmlString)
	{
		Document document = null;
		
		try 
		{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			
			documentBuilderFactory.setNamespaceAware(true);
			
			// do not resolve external entities
			try
			{
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException e)
			{
				// not every parser supports these features
			}
				
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();           
	            
			// getBytes() uses the platform's default charset, so the text is re-encoded before the
			// parser reads it.
			document = documentBuilder.parse(new ByteArrayInputStream(xmlString.getBytes()));
		}
		catch (Exception e)  
	    {
		}
		
		return document;
	}
    public static Node selectSingleNode(Node nodeToSearch, String xpath)
    {
        Node n = nodeToSearch;
        String[] components = xpath.split("/");
        int start = 0;
        
        // getOwnerDocument is null when the start node is itself a Document, which is then used as
        // is.
        if (components[0].length() == 0)
        {
        	n = nodeToSearch.getOwnerDocument();
        	if (n == null)
        		n = nodeToSearch;
        	start = 1;
        }
        for (int i = start; i < components.length; i++)
        {
            // Any components after an attribute step are ignored.
            if (components[i].startsWith("@"))
            {
            	NamedNodeMap nm = n.getAttributes();
            	n = nm.getNamedItem(components[i].substring(1));
                break;
            }
            NodeList nl = n.getChildNodes();
            int nodeLen = nl.getLength();
            n = null;
            for (int j = 0; j < nodeLen; j++)
            {
                if (nl.item(j).getNodeName().equals(components[i]))
                {
                	n = nl.item(j);
                    break;
                }
            }
            // A step that names no child finds nothing.
            if (n == null)
            	break;
        }        
        return n;
    }
    /**
     * Middle steps follow only the first matching child. The last step collects every child with
     * that name, so "/feed/entry" lists all entry children of the first feed.
     */
    public static NodeList selectNodes(Node nodeToSearch, String xpath)
    {
        Node n = nodeToSearch;
        String[] components = xpath.split("/");
        int start = 0;
        
        if (components[0].length() == 0)
        {
        	n = nodeToSearch.getOwnerDocument();
        	if (n == null)
        		n = nodeToSearch;
        	start = 1;
        }
        MyNodeList mnl = new MyNodeList();
        for (int i = start; i < components.length; i++)
        {
            if (components[i].startsWith("@"))
            {
            	NamedNodeMap nm = n.getAttributes();
            	n = nm.getNamedItem(components[i].substring(1));
            	// The lookup result is added even when it is null, giving a list of length 1
            	// holding null for a missing attribute.
            	mnl.addNode(n);
                break;
            }
            NodeList nl = n.getChildNodes();
            int nodeLen = nl.getLength();
            n = null;
            for (int j = 0; j < nodeLen; j++)
            {
                if (nl.item(j).getNodeName().equals(components[i]))
                {
                	n = nl.item(j);
                	if (i < components.length - 1)
                	{
                		//iterate it if it is middle node
                		break;
                	}
                	else
                	{	//all nodes are fork node
                		mnl.addNode(n);
                	}
                }
            }
            // A middle step that names no child leaves the list empty.
            if (n == null)
            	break;
        }        
        return mnl;
    }
    /**
     * An attribute gives its value. An element gives the value of its first child, only when that
     * child is text or CDATA: <a>x<b/>y</a> yields "x", while <a><!--c-->x</a> yields null. Other
     * node types and null give null.
     */
    public static String getTextContent(Node n)
    {
    	String value = null;
    	
    	if (n != null)
    	{
    		int type = n.getNodeType();
    		if (type == Node.ATTRIBUTE_NODE)
    		{
    			value = n.getNodeValue();
    		}
    		else if (type == Node.ELEMENT_NODE)
            {
    			NodeList nl = n.getChildNodes();
    			if (nl.getLength() > 0)
    			{
    				n = nl.item(0);
    				type = n.getNodeType();
            		if (type == Node.CDATA_SECTION_NODE || type == Node.TEXT_NODE)
            		{
            			value = n.getNodeValue();
            		}
    			}
            }
    	}
    	return value;
    }
	/**
	 * A NodeList backed by a Vector in the order nodes were added. item uses Vector.elementAt,
	 * which throws for an index outside 0 to length-1 instead of returning null.
	 */
	public static class MyNodeList implements NodeList
	{
		private Vector<Node> m_nodes = new Vector<Node>();
		
		public void addNode(Node n)
		{
			m_nodes.add(n);
		}
		public int getLength() 
		{
			return m_nodes.size();
		}
		public Node item(int idx)
		{
			return m_nodes.elementAt(idx);
		}	
	}
}
