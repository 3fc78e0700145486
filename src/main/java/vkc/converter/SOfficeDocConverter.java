package vkc.converter;

import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;

/**
 * Converts documents with a running OpenOffice instance, which is reached
 * through a UNO socket connection.
 */
public class SOfficeDocConverter
{

	private static String port = "";

	private static String host = "";

	private static boolean officeStarted = false;

	private static File openOffice = null;

	private static VKCProcess officeProcess = null;

	private static XComponentLoader componentLoader = null;

	/** Connects to the office instance at host and port and obtains its component loader. */
	public static void init() 
	{
		String remoteObjectDescription = "uno:socket,host=" + host + ",port=" + port + ";urp;StarOffice.ServiceManager";
		
		try 
		{
			XComponentContext xComponentContext = Bootstrap.createInitialComponentContext(null);
			XMultiComponentFactory xMultiComponentFactory = xComponentContext.getServiceManager();

			Object urlResolverObject = xMultiComponentFactory.createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", xComponentContext);

			XUnoUrlResolver urlResolver = (XUnoUrlResolver) UnoRuntime.queryInterface(XUnoUrlResolver.class, urlResolverObject);

			Object initialObject = urlResolver.resolve(remoteObjectDescription);

			xMultiComponentFactory = (XMultiComponentFactory) UnoRuntime.queryInterface(XMultiComponentFactory.class, initialObject);
			
			componentLoader = (XComponentLoader) UnoRuntime.queryInterface(XComponentLoader.class, xMultiComponentFactory.createInstanceWithContext
					("com.sun.star.frame.Desktop",xComponentContext));
		}
		catch (Exception exp) 
		{
			VKCLogManager.errorLog("SOfficeDocConverter", "1", "Can't connect to OpenOffice!", exp);
		}
	}

	/**
	 * This method accepts a document that should be converted.
	 * 
	 * @param url
	 *            The document to be converted.
	 * @param convertTypes
	 *            The file format to convert to.
	 * @param result
	 *            The target URLs, one for each convert type.
	 */
	public void convert(URL url, 
			String[] convertTypes, 
			URL[] result)
	{
		if (componentLoader == null)
			init();

		try
		{
			String stringUrl;

			if (url.getProtocol().equals("file"))
				stringUrl = "file://" + url.getPath();
			else
				stringUrl = url.toString();
					
			PropertyValue[] hiddenProps = new PropertyValue[1];
			hiddenProps[0] = new PropertyValue();
			hiddenProps[0].Name = "Hidden";
			hiddenProps[0].Value = new Boolean(true);
			
			XComponent document = componentLoader.loadComponentFromURL(stringUrl, "_blank", 0, hiddenProps);

			// getting an object that will offer a simple way to store
			// a document to a URL
			XStorable storable = (XStorable) UnoRuntime.queryInterface(XStorable.class, document);

			PropertyValue[] propertyValues = new PropertyValue[2];
			//	Store document in different formats
			for (int i = 0; i < convertTypes.length; i++)
			{
				propertyValues[0] = new PropertyValue();
				propertyValues[0].Name = "Overwrite";
				propertyValues[0].Value = new Boolean(true);

				propertyValues[1] = new PropertyValue();
				propertyValues[1].Name = "FilterName";
				propertyValues[1].Value = convertTypes[i];

				if (result[i].getProtocol().equals("file"))
					stringUrl = "file://" + result[i].getPath();
				else
					stringUrl = result[i].toString();
				
				// storing the document

				storable.storeToURL(stringUrl, propertyValues);
			}
			document.dispose();
		} 
		catch (Exception ex) 
		{
			VKCLogManager.errorLog(this, "2", "Can't convert Document!", ex);
		}
	}

	/**
	 * Starts the office from the given command line, waits up to 30 seconds
	 * until its socket accepts connections and then connects to it.
	 * 
	 * @param _openOffice
	 *            Command line of the office program
	 * @param _host
	 *            Host of the office socket
	 * @param _port
	 *            Port of the office socket
	 */
	public static void startOpenOffice(String _openOffice, String _host, String _port)
	{
		host = _host;
		port = _port;
		if (componentLoader == null)
		{
	        StringTokenizer tokenizer = new StringTokenizer(_openOffice," ");
	        String[] cmd = new String[tokenizer.countTokens()];

	        int i = 0;
	        while (tokenizer.hasMoreElements())
	        {
	        	String curToken = tokenizer.nextToken();
	        	if (i==0)
	        		openOffice = new File(curToken);
	        	cmd[i++] = curToken;
	        }

	        officeProcess = new VKCProcess(cmd, null, openOffice.getParentFile());
			// the office keeps running in the foreground: wait for its end in a thread of its own
			new Thread() { public void run() { officeProcess.execute(); } }.start();

			// wait 30 seconds to start
			long timeout = 30000;
			long start = System.currentTimeMillis();

			VKCLogManager.infoLog(SOfficeDocConverter.class, "Trying to connect to OOoServer. Timeout = " + (timeout / 1000));
			
			while (start + timeout > System.currentTimeMillis())
			{
				try 
				{
					// check whether a connection is possible
					Socket s = new Socket();
					s.bind(new InetSocketAddress(0));
					s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
					s.close();
					officeStarted = true;
					break;
				}
				catch (Exception e) 
				{
					continue;
				}
			}
			if (!officeStarted)
			{
				VKCLogManager.errorLog(SOfficeDocConverter.class, "", "Connection to OOoServer failed!");
				return;
			}
			
			init();
		}
	}

	/** Stops the office process started by startOpenOffice. */
	public static void stopOpenOffice()
	{
		if (officeStarted)
		{	
	        String[] cmd = new String[2];
	        cmd[0] = openOffice.toString();
	        cmd[1] = "-killtray";
	        
	        VKCProcess process = new VKCProcess(cmd, null, openOffice.getParentFile());
			process.execute();
			officeProcess.destroy(); // a headless office does not know -killtray
			officeStarted = false;
		}
	}
	

	public static void main(String[] args)
	{
		VKCLogManager.init("c:/temp/test_", ".log");
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(true);

		if (args.length < 3)
		{
			System.out
					.println("Usage: java DocumentConverter fileToConvert newFileType fileExtension [host port]");
			System.out
					.println("If host and port are not set, localhost 8100 will be used. ");
			System.out
					.println("Example for Word to html:java DocumentConverter test.doc \"swriter: HTML (StarWriter)\" \"html\" localhost 8100");
			System.out
					.println("Example for Word to RTF:java DocumentConverter test.doc \"Rich Text Format\" \"rtf\" localhost 8100");

			System.exit(1);
		}
		String destFile = args[0].substring(0, args[0].lastIndexOf('.'));
		destFile += "." + args[2];

		//host and port are optional parameters
		if (args.length > 4)
		{
			host = args[3];
			port = args[4];
		}
		else
		{
			port = "8100";
			host = "localhost";
		}
		String[] convertTypes = new String[1];
		URL[] urls = new URL[1];
		convertTypes[0] = args[1];

		try
		{
			urls[0] = new File(destFile).toURL();
			new SOfficeDocConverter().convert(new File(args[0]).toURL(), convertTypes, urls);
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}

		System.exit(0);
	}

}
