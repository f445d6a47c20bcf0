/*
 * Checks that XmlUtil paths match only children that exist: a step naming an absent element, here
 * auth, gives null from selectSingleNode and an empty list from selectNodes.
 */
package com.quamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlUtilTest
{
	@Test
	public void stepsThatNameNoChildFindNothing()
	{
		Document doc = XmlUtil.loadXML("<rsp stat=\"ok\"><photo id=\"1\"/><set><photo id=\"2\"/></set>tail</rsp>");
		assertEquals("1", XmlUtil.getTextContent(XmlUtil.selectSingleNode(doc, "/rsp/photo/@id")));
		assertNull(XmlUtil.selectSingleNode(doc, "/rsp/auth/@nsid"));
		assertEquals(1, XmlUtil.selectNodes(doc, "/rsp/set/photo").getLength());
		assertEquals(0, XmlUtil.selectNodes(doc, "/rsp/auth/photo").getLength());
	}
}
