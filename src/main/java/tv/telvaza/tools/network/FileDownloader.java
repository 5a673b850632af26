/*
 * Copies a remote URL's content into a local file through URLConnection, optionally writing a byte
 * order mark first and re-encoding Windows-1256 text as UTF-8. Every shorter download overload
 * supplies its missing arguments as defaults (null folder, utfText false, DEFAULT_TIME_OUT or
 * silent false) and delegates to the six-argument download. That method opens the connection,
 * applies the proxy, sets the timeouts and streams the body in BUFF_SIZE chunks. Proxy settings
 * sit in static fields shared by every call, so setProxy must run before the downloads that should
 * use it. Failures come back as false and are logged unless silent.
 */
package tv.telvaza.tools.network;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import java.util.Base64;

import tv.telvaza.tools.data.DataConverter;
import tv.telvaza.tools.logging.Logger;

public class FileDownloader {

	/**
	 * Filled by the public setProxy; a non-null proxyUser is what turns proxy use on for each
	 * later download.
	 */
	private static String proxyHost;
	private static String proxyPort;
	private static String proxyUser;
	private static String proxyPass;
    /**
     * Ensures the JVM-wide http.proxyHost and http.proxyPort properties are written only on the
     * first proxied download; later setProxy calls change the header credentials but not those
     * properties.
     */
    private static boolean systemProxySet = false;

    /**
     * set proxy for connection
     */
    public static void setProxy(String _proxyHost, String _proxyPort, String _proxyUser, String _proxyPass) {
        // Passing a null user turns proxying off for later downloads, since download checks only
        // proxyUser.
        proxyHost = _proxyHost;
        proxyPort = _proxyPort;
        proxyUser = _proxyUser;
        proxyPass = _proxyPass;
    }
    
    public static boolean download(String remoteAddress, String downloadFile, boolean utfText, int timeout){
    	return download(remoteAddress, downloadFile, null, utfText, timeout, false);
    }

    /**
     * Download a file from internet to local path.
     *
     * @param remoteAddress Full address of online file. for example  http://files.example/file.zip
     * @param downloadFile  Full address of local file. for example C:\Temp\result.zip
     * @param utfText       For text files, writes a UTF-8 byte order mark (BOM) first
     * @return true if successfully download remote to local
     */
    public static boolean download(String remoteAddress, String downloadFile, String downloadFolder, boolean utfText){
    	return download(remoteAddress, downloadFile, downloadFolder, utfText, DEFAULT_TIME_OUT, false);
    }
    
    public static boolean download(String remoteAddress, String downloadFile, String downloadFolder, boolean utfText, int timeout){
    	return download(remoteAddress, downloadFile, downloadFolder, utfText, timeout, false);
    }
    
    public static boolean download(String fileAddress, String downloadFile){
    	return download(fileAddress, downloadFile, null, false, DEFAULT_TIME_OUT, false);
    }

    public static boolean download(String remoteAddress, String downloadFile, int timeout){
    	return download(remoteAddress, downloadFile, null, false, timeout, false);
    }

    public static boolean download(String remoteAddress, String downloadFile, boolean utfText){
    	return download(remoteAddress, downloadFile, null, utfText, DEFAULT_TIME_OUT, false);
    }
    
    
	public static boolean download(String remoteAddress, String downloadFile,
    		String downloadFolder, boolean utfText, boolean silent) {
    	return download(remoteAddress, downloadFile, downloadFolder, utfText, DEFAULT_TIME_OUT, silent);
	}
	
    public static boolean download(String remoteAddress, String downloadFile,  
    		boolean utfText, boolean silent) {
    	return download(remoteAddress, downloadFile, null, utfText, DEFAULT_TIME_OUT, silent);
	}
    
    /**
     * Milliseconds, used as both the connect and the read timeout.
     */
    static final int DEFAULT_TIME_OUT = 5000; // 5 seconds
    static final int BUFF_SIZE = 8192;		
    public static boolean download(String remoteAddress, String downloadFile,
    		String downloadFolder, boolean utfText, int timeout, boolean silent) {
        URLConnection URLConn;
        try {
        	// Only builds the connection object, so a malformed address fails here and returns
        	// false before any local file is created.
        	URLConn = new URL(remoteAddress).openConnection();
        } catch (Throwable e) {
			if (!silent) Logger.e(e, "Unable to download " + remoteAddress + " to " + downloadFile, true);
			return false;
        }
        if (proxyUser != null)
            setProxy(URLConn);
        // The timeouts must be set before getContentType, which makes the connection and sends the
        // request, including any proxy header added above.
        URLConn.setConnectTimeout(timeout);
        URLConn.setReadTimeout(timeout);
        String type = URLConn.getContentType(); //"text/plain; charset=windows-1256"
        // A non-empty folder is joined with the platform separator, e.g. folder C:\Temp and file
        // a.zip give C:\Temp\a.zip.
        if (downloadFolder != null && downloadFolder.length() > 0)
        	downloadFile = downloadFolder + File.separator + downloadFile;
        try (InputStream is = URLConn.getInputStream();
	        OutputStream os = new BufferedOutputStream(new FileOutputStream(downloadFile))) {
	            if (utfText) {
	                os.write(239);
	                os.write(187);
	                os.write(191);
	            }
	            byte[] buf = new byte[BUFF_SIZE];
	            int numOfBytes = is.read(buf);
		    	int bytesRead = 0;
		        // Re-encoding happens only when utfText is set and the server's content type
		        // mentions 1256; otherwise bytes are copied unchanged, so utfText on its own just
		        // prepends the marker.
		        boolean arabic = type != null && type.contains("1256");
		        while (numOfBytes != -1) {
		            if (utfText & arabic) {
		            	// Each chunk can be decoded separately because Windows-1256 maps every
		            	// byte to one character, so no character is split across reads.
		            	String temp = new String(buf, 0, numOfBytes, "WINDOWS-1256");
		                // Turns the HTML character reference for U+06CC into the character itself
		                // before encoding.
		                temp = DataConverter.replacement(temp, "&#x6CC;", "\u06CC");
		                byte[] buf2 = temp.getBytes("UTF8");
			    		os.write(buf2, 0, buf2.length);
		            } else {
			    		os.write(buf, 0, numOfBytes);
		            }
		            // Counts bytes read from the server, not bytes written, so the logged total
		            // leaves out the marker and any growth from UTF-8 re-encoding.
		            bytesRead += numOfBytes;
		            numOfBytes = is.read(buf);
		        }
		        if (!silent) {
		        	Logger.ms("Downloaded Successfully.");
		        	Logger.ms("No of bytes :" + bytesRead);
		        }
        } catch(Exception e){
			if (!silent) Logger.e(e, "Unable to download " + remoteAddress + " to " + downloadFile, true);
		    return false;
        }
        return true;
    }

    /**
     * set proxy for connection
     */
    private static void setProxy(URLConnection URLConn) {
        // The system properties are written once per JVM, but the Basic Proxy-Authorization header
        // is added on every call, carrying user:password Base64-encoded from the platform default
        // charset.
        if (!systemProxySet) {
            Logger.a("Proxy: " + proxyUser + "@" + proxyHost + ":" + proxyPort);
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("http.proxyPort", proxyPort);
            systemProxySet = true;
        }
        Logger.a("Proxy: " + proxyUser + "@" + proxyHost + ":" + proxyPort);
        String userPassword = proxyUser + ":" + proxyPass;
        String encoding = Base64.getEncoder().encodeToString(userPassword.getBytes());
        URLConn.setRequestProperty("Proxy-Authorization", "Basic " + encoding);
    }
}
