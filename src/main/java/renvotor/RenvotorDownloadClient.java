/*
 * Downloads files over HTTP with a Jersey JAX-RS client. connect builds a client with a 10-second
 * read timeout and a base target of the given URL plus "renvotor/". Each request method appends
 * its own resource path to that target, sends a GET and checks for status 200. The two download
 * methods stream the body through saveFile, optionally under a ".partial" name that is renamed
 * once the write finishes. The constructor calls connect; destroy closes the client, and connect
 * must run again before another request, as the retry loop in downloadDaisyRange does.
 */
package renvotor;

import renvotor.interfaces.RenvotorResultXML;
import renvotor.tools.RenvotorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

public class RenvotorDownloadClient {

	private String url;

	private Client client;
	private WebTarget target;
	/**
	 * Path segment placed after the base URL by connect.
	 */
	private String path = "renvotor";

	public static final int statusOK = 200;
	public static final int status400 = 400;
	public static final int status408 = 408;

	/**
	 * pUrl is kept so that connect can rebuild the target on every reconnect.
	 */
	public RenvotorDownloadClient(String pUrl) throws Exception {
		super();
		Bst.cTx.log(5, "downloadUrl: " + pUrl);
		this.url = pUrl;
		connect();
	}

	public void connect() throws Exception {
		ClientConfig lConfiguration = new ClientConfig();
		// Read timeout in milliseconds: if the server sends nothing for 10 seconds, the request
		// fails.
		lConfiguration = lConfiguration.property(ClientProperties.READ_TIMEOUT,
				10000);
		client = ClientBuilder.newClient(lConfiguration);

		String lUrl = url;
		if (!lUrl.endsWith("/")) {
			lUrl += "/";
		}
		lUrl += path + "/";

		target = client.target(lUrl);
		Bst.cTx.log(5, "Download connect: " + url);
	}

	public void destroy() throws Exception {
		client.close();
	}

	/**
	 * Builds the resource path from the ids and the current user's number, retries only the GET on
	 * exceptions, and on status 200 writes the body into pDownloadDir. Returns the file under
	 * pDateiname.
	 */
	public File downloadDaisyRange(int pSigelNr, int pTypWerkNr, long pKatalogNr,
			int pBestNr, File pDownloadDir, String pDateiname,
			boolean pMitRename) throws Exception {

		RenvotorResultXML lResult = null;

		Bst.log(5, "downloadRange start: " + pKatalogNr + " / " + pDateiname);

		String lClient = null;
		if (Bst.cTx.istMac()) {
			lClient = "pcMac";
		} else {
			lClient = "pcDownload";
		}
		Response lResponse = null;
		int lAnzConnects = 0;

		// bei Verbindungsfehlern neu verbinden, nach mehr als 10 Versuchen abbrechen
		while (true) {
			try {
				lAnzConnects++;
				// Example on a non-Mac with ids 1, 2, 3, 4, user 5 and "a.zip":
				// "cGetDaisyRange/pcDownload/1/2/3/4/5/a.zip/".
				String lResource = "cGetDaisyRange/" + lClient + "/" + pSigelNr
						+ "/" + pTypWerkNr + "/" + pKatalogNr
						+ "/" + pBestNr + "/"
						+ Bst.cTx.getNutzer().getNutzNr() + "/" + pDateiname
						+ "/";
				WebTarget lTarget = target.path(lResource);
				Invocation.Builder lRequest = lTarget
						.request(MediaType.APPLICATION_OCTET_STREAM);
				lResponse = lRequest.get();
				// Leaves the loop as soon as any response arrives, whatever its status, so error
				// statuses are not retried.
				break;
			} catch (Exception cEX) {
				Bst.log(3, lAnzConnects + " Keine Verbindung: "
						+ cEX.getMessage());
				// The first attempt counts as 1, so the exception follows the eleventh failure,
				// after ten reconnects.
				if (lAnzConnects > 10) {
					throw new Exception("Keine Verbindung zum Server!", cEX);
				}
				// Rebuilding the client replaces target, so the next attempt uses the fresh
				// target.
				destroy();
				Thread.sleep(1000);
				connect();
				Thread.sleep(10);
			}

		}
		int lStatus = lResponse.getStatus();
		// Any status other than 200 ends with a RenvotorException.
		if (lStatus != statusOK) {

			Bst.log(3, "Download Status: " + lStatus);
			throw new RenvotorException("downloadDaisy: " + lStatus);
		}
		Bst.log(5, "downloadDaisy stream");
		InputStream lStream = lResponse.readEntity(InputStream.class);

		String lFilenameRename = null;
		// With rename, the final name appears only after the whole stream has been written.
		if (pMitRename)
			lFilenameRename = pDateiname + ".partial";
		else
			lFilenameRename = pDateiname;
		File lFileOut = new File(pDownloadDir, pDateiname);
		File lFileOutRename = new File(pDownloadDir, lFilenameRename);
		saveFile(lStream, lFileOutRename);
		lStream.close();

		if (pMitRename) {
			// If the rename fails, the ".partial" file stays and an exception is thrown.
			if (!lFileOutRename.renameTo(lFileOut)) {
				throw new RenvotorException("downloadDaisy: " + lFileOutRename + " nicht umbenannt");
			}
		}
		Bst.log(5, "downloadDaisy end");

		lResponse.close();

		Thread.sleep(250);

		return lFileOut;
	}

	/**
	 * Sends the user and token cookies of Bst.restClient. Returns the body text on status 200, and
	 * null on any other status or a ClientErrorException. Other exceptions go to Bst.abbruch, and
	 * null follows if that returns.
	 */
	public String getRenvotorVersionPC() throws Exception {
		String lResult = null;
		try {
			String lResource = "get_renvotor_version_pc/V" + Bst.appliVersion + "/";
			WebTarget lTarget = target.path(lResource);
			Invocation.Builder lRequest = lTarget.request(MediaType.APPLICATION_JSON);

			Response lResponse = lRequest .cookie(Bst.restClient.getNutzerCookie()) .cookie(Bst.restClient.getTokenCookie()).get();
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				return null;
			}
			lResult = lResponse.readEntity(String.class);
			Bst.log(5, "res: " + lResult);
			return lResult;
		} catch (ClientErrorException con) {
			return null;

		} catch (Exception e) {
			Bst.log(3, "res: " + lResult);

			Bst.abbruch("", e);
		}
		return null;
	}

	/**
	 * Fetches the update stream for the running application version in one attempt, without
	 * retries. Every exception, including the RenvotorExceptions thrown inside, is wrapped in a
	 * new RenvotorException.
	 */
	public File downloadRenvotorJar(File pJarDir,
			String pDateiname, boolean pMitRename) throws Exception {

		RenvotorResultXML lResult = null;

		try {
			Bst.log(3, "downloadRenvotorJar start");

			String lResource = "getUpdateStream/V" + Bst.appliVersion + "/";
			WebTarget lTarget = target.path(lResource);
			Invocation.Builder lRequest = lTarget.request(MediaType.APPLICATION_OCTET_STREAM);
			
			Response lResponse = lRequest.get();
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {

				Bst.log(3, "Download Status: " + lStatus);
				throw new RenvotorException("getUpdateJar: " + lStatus);
			}
			InputStream lStream = lResponse.readEntity(InputStream.class);

			Bst.log(3, "start save: " + pDateiname);
			String lFilenameRename = null;
			if (pMitRename)
				lFilenameRename = pDateiname + ".partial";
			else
				lFilenameRename = pDateiname;

			File lFileOut = new File(pJarDir, pDateiname);
			File lFileOutRename = new File(pJarDir, lFilenameRename);

			saveFile(lStream, lFileOutRename);
			lStream.close();
			lResponse.close();
			if (pMitRename) {
				// The existing file is removed first so that renameTo can take its name, which
				// means it is already gone if the rename fails.
				lFileOut.delete();
				if (!lFileOutRename.renameTo(lFileOut)) {
					throw new RenvotorException("getUpdateJar: " + lFileOut + " nicht ersetzt");
				}
			}
			Bst.log(5, "getUpdateJar end");
			return lFileOut;

		} catch (Exception e) {
			throw new RenvotorException("Fehler bei Download", e);
		}

	}

	/**
	 * Copies in 4096-byte chunks until read returns -1. An empty stream gives an empty file, and
	 * an existing file is overwritten. The caller closes the input stream.
	 */
	private void saveFile(InputStream pStream, File pOutFile) throws Exception {
		OutputStream lOutputStream = new FileOutputStream(pOutFile);
		int lRead = 0;
		byte[] lBytes = new byte[4096];
		while ((lRead = pStream.read(lBytes)) != -1) {

			lOutputStream.write(lBytes, 0, lRead);
		}
		lOutputStream.flush();
		lOutputStream.close();
	}

}
