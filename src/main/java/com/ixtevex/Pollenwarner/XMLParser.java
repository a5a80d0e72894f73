/*
 * Fetches an XML document by HTTP POST and keeps it as a DOM tree. getXML sends the optional
 * name-value pairs form-encoded in UTF-8, reads the response body as UTF-8 text, parses it and
 * stores the document and its root element in the shared fields; any caught failure leaves root
 * null. The URL constructor and parse both go through getXML, and getNode then searches the stored
 * root, so it returns null until a fetch has succeeded.
 */
package com.ixtevex.Pollenwarner;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
	private static final String LOGTAG = "XMLParser";
	private static final Boolean LOGGING = false;
	
	public Document doc; 
	public Element root;
	public URL url;
 
    //constructor
    public XMLParser(String url, List<NameValuePair> nameValuePairs) {
    	root = getXML(url, nameValuePairs);
    	
    	if(root == null)
    	{
    		if(LOGGING) Log.e(LOGTAG, "Error receiving XML");
    	}
    	else
    	{
    		if(LOGGING) Log.v(LOGTAG, "XML succesfully received");
    	}
    }
    
    /**
     * Leaves root empty, so getNode returns null until parse succeeds.
     */
    public XMLParser() {
    	root = null;
    }
    
    public NodeList getNode(String nodename) {
    	if(root == null)
    	{
    		return null;
    	}
    	else
    	{
    		// Returns all descendant elements with that tag name, in document order.
    		return root.getElementsByTagName(nodename);
    	}
    }
    
    /**
     * root is also replaced inside getXML, so a failed call clears any earlier document and
     * getNode then returns null.
     */
    public boolean parse(String url, List<NameValuePair> nameValuePairs) {
    	Element xmlroot = getXML(url, nameValuePairs);
    	
    	if(xmlroot == null) 
    	{
    		if(LOGGING) Log.e(LOGTAG, "Error receiving XML");
    		return false;
    	}
    	else
    	{
    		if(LOGGING) Log.v(LOGTAG, "XML succesfully received");
    		return true;
    	}
    }
    
    
    private Element getXML(String targeturl, List<NameValuePair> nameValuePairs) {
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(targeturl);
    	// Cleared first so that any exception caught below returns null rather than an earlier
    	// root.
    	root = null;
	  	
    	try {
	    	// Without pairs the POST is sent with no body.
	    	if(nameValuePairs != null) httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    		
 	    	HttpResponse httpResponse = httpclient.execute(httppost);
 	    	
	    	String line = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		// do not resolve DOCTYPEs / external entities from the server response
    		try {
    			// Rejects any DOCTYPE; if the parser does not support this feature, entity
    			// expansion is switched off instead.
    			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		} catch (ParserConfigurationException e) {
    			dbf.setExpandEntityReferences(false);
    		}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(line));
			doc = db.parse(is);		
	    	root = doc.getDocumentElement();
		} 
		catch (ClientProtocolException e) 
		{
			if(LOGGING) Log.e(LOGTAG, "ClientProtocolException: " + e.getMessage());
		}
		catch (MalformedURLException e) 
		{
			if(LOGGING) Log.e(LOGTAG, "Malformed URL: " + e.getMessage());
		} 
		catch (IOException e) 
		{
			if(LOGGING) Log.e(LOGTAG, "I/O exeption: " + e.getMessage());
		} 
		catch (ParserConfigurationException e) 
		{
			if(LOGGING) Log.e(LOGTAG, "XML parse error: " + e.getMessage());
		} 
		catch (SAXException e) 
		{
			if(LOGGING) Log.e(LOGTAG, "Wrong XML file structure: " + e.getMessage());
		}
        // return XML
        return root;
    }
}
