// Part of the host stand-in (Robolectric on the JVM in place of Android): Android's default SAX
// parser processes namespaces, so handlers get each element's local name; the JVM's default
// does not. This factory gives the app the JVM's parser set up as Android's is. The build names
// it with -Djavax.xml.parsers.SAXParserFactory=host.AndroidSaxParserFactory.
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory mJvmFactory = SAXParserFactory.newInstance(
			"com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);

	public AndroidSaxParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		mJvmFactory.setNamespaceAware(isNamespaceAware());
		mJvmFactory.setValidating(isValidating());
		return mJvmFactory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mJvmFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mJvmFactory.getFeature(name);
	}
}
