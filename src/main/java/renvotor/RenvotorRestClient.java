/*
 * Client for a REST service under "<base>/renvotor/" that handles logins, profile and password
 * changes, catalogue searches with paging, order and loan lists, orders, returns and audio sample
 * downloads, and parses the XML or JSON replies into result objects. Most requests go through
 * callRest (GET, up to three attempts) or callRestForm (form POST built from a SuchContext, up to
 * ten attempts). Both attach the "nutzer" and "token" cookies and refresh them through
 * extractCookies whenever the server answers 200. The cookie fields start empty; login and
 * loginMail send none and fill them from their own 200 reply. Search methods store a resource
 * prefix in the SuchContext, and sucheWerkBlaettern reuses it for later pages, so a search must
 * run before paging. Many methods report failure as a status code, an error object, null or false
 * rather than as an exception, so callers must inspect the returned value.
 */
package renvotor;

import renvotor.interfaces.RenvotorFehlerXML;
import renvotor.interfaces.RenvotorResultArchivBrailleXML;
import renvotor.interfaces.RenvotorResultArchivDaisyXML;
import renvotor.interfaces.RenvotorResultArchivFilmXML;
import renvotor.interfaces.RenvotorResultArchivGDXML;
import renvotor.interfaces.RenvotorResultArchivXML;
import renvotor.interfaces.RenvotorResultBestellungBrailleXML;
import renvotor.interfaces.RenvotorResultBestellungDaisyXML;
import renvotor.interfaces.RenvotorResultBestellungFilmXML;
import renvotor.interfaces.RenvotorResultBestellungGDXML;
import renvotor.interfaces.RenvotorResultBestellungXML;
import renvotor.interfaces.RenvotorResultBrailleFamilieXML;
import renvotor.interfaces.RenvotorResultBrailleXML;
import renvotor.interfaces.RenvotorResultDaisyFamilieXML;
import renvotor.interfaces.RenvotorResultDaisyXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorResultFamilieXML;
import renvotor.interfaces.RenvotorResultFilmFamilieXML;
import renvotor.interfaces.RenvotorResultFilmXML;
import renvotor.interfaces.RenvotorResultGDXML;
import renvotor.interfaces.RenvotorResultProfilDownloadXML;
import renvotor.interfaces.RenvotorResultSystematikXML;
import renvotor.interfaces.RenvotorResultXML;
import renvotor.interfaces.RenvotorResultZimtXML;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

/**
 * One instance owns one JAX-RS client and its base target; destroy closes that client, after which
 * no request built from the target can be sent.
 */
public class RenvotorRestClient {
	/**
	 * Created in the constructor with fixed timeouts and closed only by destroy.
	 */
	private Client client;
	/**
	 * Base target ending in "renvotor/". Each request derives a child with path(resource), so the
	 * base itself is never changed by a call.
	 */
	private WebTarget target;
	/**
	 * Fixed segment appended to the caller's URL by the constructor.
	 */
	private String path = "renvotor";
	
	/**
	 * Only cookies with exactly these names are kept by extractCookies; every other cookie in a
	 * reply is ignored.
	 */
	private static final String NUTZER_COOKIE_NAME = "nutzer";
	private static final String TOKEN_COOKIE_NAME = "token";
	/**
	 * Last cookies seen on a 200 reply. They are sent with every later request, and the catch
	 * branches of logout, info, infoLog and getRenvotorVersionPC set both to null.
	 */
	private NewCookie nutzerCookie;
	private NewCookie tokenCookie;
	
	/**
	 * Status values compared against reply codes throughout; the trailing comments give their
	 * meaning.
	 */
	public static final int statusOK = 200;               //OK
	public static final int status202 = 202;              //Accepted
	public static final int status204 = 204;              //No Content
	public static final int status400 = 400;              //fehlerhafter Request
	public static final int status401 = 401;              //keine Berechtigung
	public static final int status408 = 408;              //Timeout bei Server-Verbindung
	public static final int status500 = 500;              //Internal Server Error
	public static final int status503 = 503;              //Renvotor Service not available
	/**
	 * Codes 471 to 486 carry no description here. Of the shown methods, only changePW tests one of
	 * them: on 481 it reads the reply body as a message, as it does for 400.
	 */
	public static final int status471 = 471;
	public static final int status472 = 472;
	public static final int status473 = 473;
	public static final int status474 = 474;
	public static final int status475 = 475;
	public static final int status476 = 476;
	public static final int status477 = 477;
	public static final int status478 = 478;
	public static final int status479 = 479;
	public static final int status480 = 480;
	public static final int status481 = 481;
	public static final int status482 = 482;
	public static final int status483 = 483;
	public static final int status484 = 484;
	public static final int status485 = 485;
	public static final int status486 = 486;
	
	public RenvotorRestClient(String pUrl) throws Exception {
		Bst.cTx.log(5,"restUrl: "+pUrl);
		
		ClientConfig lConfiguration = new ClientConfig();
		// Values are milliseconds: 3 seconds to open a connection and 5 seconds to wait for data.
		// Exceeding either makes the request throw, which callRest and callRestForm count as a
		// failed attempt.
		lConfiguration = lConfiguration.property(ClientProperties.CONNECT_TIMEOUT, 3000);
		lConfiguration = lConfiguration.property(ClientProperties.READ_TIMEOUT, 5000);
		client = ClientBuilder.newClient(lConfiguration);
		String lUrl = pUrl;
		// Normalising the slash keeps the joined URL from losing or doubling a separator before
		// "renvotor/".
		if (!lUrl.endsWith("/")) lUrl += "/";
		lUrl += path + "/";
		target = client.target(lUrl);
		Bst.cTx.log(3,"connect Renvotor-Server");
		Bst.cTx.log(3,"REST connect: "+lUrl);
	}
	
	/**
	 * Closes the underlying client; call this once when the instance is no longer needed.
	 */
	public void destroy() throws Exception {
		client.close();
	}
	
	/**
	 * Starts a new search and fetches page 1. The pair of work type and search type picks the
	 * endpoint and the result class. The resource up to the page size is stored in pSC as
	 * lastResource1 so sucheWerkBlaettern can request further pages. The reply status is not
	 * checked: callRestForm throws on 500, and any other status is parsed as the chosen result
	 * type.
	 */
	public RenvotorResultXML sucheWerk(SuchContext pSC) throws Exception {
		RenvotorResultXML lResult = null;
		String lResource = null;
		Response lResponse = null;
		// A work type that matches no case sends no request and returns null, while the hit
		// counter is still reset below.
		switch (pSC.getTypWerkNr()) {
			case Bst.typWerkNrDaisy:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						// Order lists also carry the profile list number. With type 3, profile
						// list 7, sort 2 and 25 hits per page, the prefix is
						// "getListOnline/3/7/2/25/".
						pSC.setLastResource1("getListOnline/"+pSC.getTypWerkNr()+"/"+pSC.getProfLiNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						// The left operand is already a String, so 1 is appended as text rather
						// than added: "…/25/" becomes "…/25/1/", the first page.
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungDaisyXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						pSC.setLastResource1("getArchivOnline/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivDaisyXML.class);
						break;
					}
					// Only the Daisy and Braille branches route this search type to zimtSuche.
					// Both parse the reply as RenvotorResultZimtXML.
					case SuchContext.suchtypSchnellZimt: {
						pSC.setLastResource1("zimtSuche/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultZimtXML.class);
						break;
					}
					default: {
						pSC.setLastResource1("werkSuche/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultDaisyXML.class);
						break;
					}
				}
				break;
			case Bst.typWerkNrBraille:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						pSC.setLastResource1("getListOnline/"+pSC.getTypWerkNr()+"/"+pSC.getProfLiNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungBrailleXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						pSC.setLastResource1("getArchivOnline/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivBrailleXML.class);
						break;
					}
					case SuchContext.suchtypSchnellZimt: {
						pSC.setLastResource1("zimtSuche/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultZimtXML.class);
						break;
					}
					default: {
						pSC.setLastResource1("werkSuche/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBrailleXML.class);
						break;
					}
				}
				break;
			// The Film and GD branches have no quick-search case, so that search type falls into
			// their default werkSuche branch.
			case Bst.typWerkNrFilm:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						pSC.setLastResource1("getListOnline/"+pSC.getTypWerkNr()+"/"+pSC.getProfLiNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungFilmXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						pSC.setLastResource1("getArchivOnline/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivFilmXML.class);
						break;
					}
					default: {
						pSC.setLastResource1("werkSuche/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultFilmXML.class);
						break;
					}
				}
				break;
			case Bst.typWerkNrGD:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						pSC.setLastResource1("getListOnline/"+pSC.getTypWerkNr()+"/"+pSC.getProfLiNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungGDXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						pSC.setLastResource1("getArchivOnline/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivGDXML.class);
						break;
					}
					default: {
						pSC.setLastResource1("werkSuche/"+pSC.getTypWerkNr()+"/"+pSC.getSuchSort()+"/"+Bst.cTx.getAnzTrefferJeSeite()+"/");
						lResource = pSC.getLastResource1()+1+"/";
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultGDXML.class);
						break;
					}
				}
				break;
		}
		// Resets the current hit position to 0 after each page load, including when no request was
		// sent.
		pSC.setAktOnlineTrefferNr(0);
		return lResult;
	}
	
	/**
	 * Fetches another page of the search last started by sucheWerk. It reuses the stored prefix
	 * and the same type-to-class mapping, so the result class matches the one page 1 used.
	 */
	public RenvotorResultXML sucheWerkBlaettern(SuchContext pSC) throws Exception {
		RenvotorResultXML lResult = null;
		// The page number comes from the result held in pSC. With prefix "werkSuche/3/2/25/" and
		// page 4 the resource is "werkSuche/3/2/25/4/". The prefix must have been set by
		// sucheWerk, or this builds a path from whatever lastResource1 holds.
		String lResource = pSC.getLastResource1()+pSC.result.getAktSeiteNr()+"/";
		Response lResponse = null;
		switch (pSC.getTypWerkNr()) {
			case Bst.typWerkNrDaisy:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungDaisyXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivDaisyXML.class);
						break;
					}
					case SuchContext.suchtypSchnellZimt: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultZimtXML.class);
						break;
					}
					default: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultDaisyXML.class);
						break;
					}
				}
				break;
			case Bst.typWerkNrBraille:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungBrailleXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivBrailleXML.class);
						break;
					}
					case SuchContext.suchtypSchnellZimt: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultZimtXML.class);
						break;
					}
					default: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBrailleXML.class);
						break;
					}
				}
				break;
			case Bst.typWerkNrFilm:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungFilmXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivFilmXML.class);
						break;
					}
					default: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultFilmXML.class);
						break;
					}
				}
				break;
			case Bst.typWerkNrGD:
				switch (pSC.getSuchtyp()) {
					case SuchContext.suchtypBestListe: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultBestellungGDXML.class);
						break;
					}
					case SuchContext.suchtypArchiv: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultArchivGDXML.class);
						break;
					}
					default: {
						lResponse = callRestForm(lResource, pSC);
						lResult = lResponse.readEntity(RenvotorResultGDXML.class);
						break;
					}
				}
				break;
		}
		pSC.setAktOnlineTrefferNr(0);
		return lResult;
	}
	
	/**
	 * Asks for the number of works added since pSeit and overwrites lastResource1 with this
	 * resource. pSeit is inserted as given, without URL encoding, and the "1" segment is fixed.
	 */
	public RenvotorResultXML sucheNeueWerke(SuchContext pSC, String pSeit) throws Exception {
		RenvotorResultXML lResult = null;
		String lResource = null;
		Response lResponse = null;
		pSC.setLastResource1("systematikAnzWerkeSeit/"+pSC.getTypWerkNr()+"/1/"+pSeit+"/");
		lResource = pSC.getLastResource1();
		// No status check: any reply other than 500, which callRest turns into an exception, is
		// parsed as a systematics result.
		lResponse = callRest(lResource);
		lResult = lResponse.readEntity(RenvotorResultSystematikXML.class);
		pSC.setAktOnlineTrefferNr(0);
		return lResult;
	}
	
	/**
	 * Fetches one page of additions between the two dates stored in pSC, always with page size
	 * 300. For a work type other than Daisy, Braille or Film, a 200 reply leaves the result null.
	 */
	public RenvotorResultXML sucheNachtrag(SuchContext pSC, int pSeiteNr) throws Exception {
		RenvotorResultXML lResult = null;
			pSC.getNachtragDatumVon();
			pSC.getNachtragDatumBis();
			// Both dates are formatted by Bst.getDatumStr. For page 2 the resource reads
			// "nachtrag/<type>/<from>/<to>/300/2/".
			String lResource = "nachtrag/"+pSC.getTypWerkNr()+"/"+Bst.getDatumStr(pSC.getNachtragDatumVon())+"/"+Bst.getDatumStr(pSC.getNachtragDatumBis())+"/300/"+pSeiteNr+"/";
		Response lResponse = callRest(lResource);
		int lStatus = lResponse.getStatus();
		// Any status other than 200 becomes a RenvotorException carrying that code; a 500 never
		// gets here because callRest has already thrown.
		if (lStatus != statusOK) {
			throw new RenvotorException("nachtrag: "+lStatus);
		} else {
			switch (pSC.getTypWerkNr()) {
				case Bst.typWerkNrDaisy: {
					lResult = lResponse.readEntity(RenvotorResultDaisyXML.class);
					break;
				}
				case Bst.typWerkNrBraille: {
					lResult = lResponse.readEntity(RenvotorResultBrailleXML.class);
					break;
				}
				case Bst.typWerkNrFilm: {
					lResult = lResponse.readEntity(RenvotorResultFilmXML.class);
					break;
				}
			}
		}
		return lResult;
	}
	
	/**
	 * Loads one 300-entry page of families for the family number in pSC. Any status other than 200
	 * throws a RenvotorException whose text begins "nachtrag: ".
	 */
	public RenvotorResultXML sucheNeueFamilien(SuchContext pSC, int pSeiteNr) throws Exception {
		RenvotorResultXML lResult = null;
		String lResource = "familie/"+pSC.getTypWerkNr()+"/"+pSC.getFamNr()+"/300/"+pSeiteNr+"/";
		Response lResponse = callRest(lResource);
		int lStatus = lResponse.getStatus();
		if (lStatus != statusOK) {
			throw new RenvotorException("nachtrag: "+lStatus);
		} else {
			lResult = lResponse.readEntity(RenvotorResultFamilieXML.class);
		}
		return lResult;
	}
	
	/**
	 * Loads one 300-entry page of the works in one family and picks the result class by work type;
	 * GD replies use the plain GD result class.
	 */
	public RenvotorResultXML sucheFamilienWerke(SuchContext pSC, int pSeiteNr) throws Exception {
		RenvotorResultXML lResult = null;
		// Unlike most resources here, the family number is the last segment and has no trailing
		// slash.
		String lResource = "familienSuche/"+pSC.getTypWerkNr()+"/300/"+pSeiteNr+"/"+pSC.getFamNr();
		Response lResponse = callRest(lResource);
		int lStatus = lResponse.getStatus();
		if (lStatus != statusOK) {
			throw new RenvotorException("nachtrag: "+lStatus);
		} else {
			switch (pSC.getTypWerkNr()) {
				case Bst.typWerkNrDaisy: {
					lResult = lResponse.readEntity(RenvotorResultDaisyFamilieXML.class);
					break;
				}
				case Bst.typWerkNrBraille: {
					lResult = lResponse.readEntity(RenvotorResultBrailleFamilieXML.class);
					break;
				}
				case Bst.typWerkNrFilm: {
					lResult = lResponse.readEntity(RenvotorResultFilmFamilieXML.class);
					break;
				}
				case Bst.typWerkNrGD: {
					lResult = lResponse.readEntity(RenvotorResultGDXML.class);
					break;
				}
			}
		}
		return lResult;
	}
	
	/**
	 * Logs in with user number and personal data. Returns true once the profile has been read and
	 * passed to Bst.cTx.leseProfil. Any status other than 200 closes the reply and returns false.
	 * Every exception is swallowed into false: an SQLException goes to Bst.abbruch, and any other
	 * exception triggers Bst.cTx.testRestVerbindung.
	 */
	public boolean login(int pNutzNr, String pVorname, String pNachname, String pGeburtsdatum) throws Exception {
		RenvotorResultProfilDownloadXML lResult = null;
		try {
			// First and last names are URL-encoded so spaces and umlauts fit in a path segment;
			// the birth date and number go in unencoded.
			String lResource = "login/pcDownload/"+Bst.loginVersion+"/"+pNutzNr+"/"+encode(pVorname)+"/"+encode(pNachname)+"/"+pGeburtsdatum+"/";
			WebTarget lTarget = target.path(lResource);
			// Sent directly rather than through callRest: a single attempt, a JSON Accept header,
			// no cookies, and no exception on 500, which simply returns false.
			Invocation.Builder lRequest = lTarget.request(MediaType.APPLICATION_JSON);
			Response lResponse = lRequest.get();
			int lStatus = lResponse.getStatus();
			Bst.log(5,"Status: "+lStatus+" "+lResponse);
			if (lStatus != statusOK) {
				Bst.log(3,"Status: "+lStatus);
				lResponse.close();
				return false;
			}
			// Cookies are stored before the body is parsed. If parsing or storing the profile then
			// fails, the method returns false but keeps the new cookies.
			extractCookies(lResponse);
			lResult = lResponse.readEntity(RenvotorResultProfilDownloadXML.class);
			Bst.log(5,"lResult: "+lResult);
			String lMitDownloadStr = "";
			if (lResult.istMitDownload()) lMitDownloadStr = " - mit Download";
			Bst.log(5,"Profile: "+lResult.getAnzTreffer()+lMitDownloadStr);
			Bst.cTx.leseProfil(lResult);
			return true;
		} catch (SQLException esql) {
			Bst.abbruch("", esql);
			return false;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return false;
		}
	}
	
	/**
	 * Returns true only for a 200 reply. 204 means no, and every other status or exception also
	 * gives false, so false does not tell "no" apart from "could not ask".
	 */
	public boolean istPunktschriftMitarbeiter() throws Exception {
		int lRetStatus = statusOK;
		try {
			String lResource = "istPunktschriftMitarbeiter/pcDownload/";
			Response lResponse = callRest(lResource);
			int lStatus = lResponse.getStatus();
			if (lStatus == statusOK) return true;
			if (lStatus == status204) return false;
			Bst.log(5,"Status von istPunktschriftMitarbeiter: "+lStatus);
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Logs in by mail address and returns a status code rather than a boolean. It returns 200 on
	 * success and the server's status for any other reply, including 500, because this request
	 * bypasses callRest. An exception returns 401, and a successful login also stores the user
	 * number in Bst.cTx.
	 */
	public int loginMail(String pMail, String pPasswort) throws Exception {
		String lPW = null;
		// Only the SHA-256 hex digest of the password is sent, never the plain text. The digest is
		// lowercase hex, so encode leaves it unchanged.
		lPW = sha256(pPasswort);
		RenvotorResultProfilDownloadXML lResult = null;
		try {
			String lResource = "login/pcDownload/"+Bst.loginVersion+"/"+encode(pMail)+"/"+encode(lPW)+"/";
			WebTarget lTarget = target.path(lResource);
			Invocation.Builder lRequest = lTarget.request(MediaType.APPLICATION_XML);
			Response lResponse = lRequest.get();
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				Bst.log(3,"Status: "+lStatus);
				lResponse.close();
				return lStatus;
			}
			extractCookies(lResponse);
			lResult = lResponse.readEntity(RenvotorResultProfilDownloadXML.class);
			String lMitDownloadStr = "";
			if (lResult.istMitDownload()) lMitDownloadStr = " - mit Download";
			int lNutzerNr = lResult.getNutzerNr();
			Bst.log(5,"N-Nr: "+lNutzerNr+" MitDownload: "+lResult.istMitDownload());
			Bst.cTx.setNutzerNr(lNutzerNr);
			Bst.log(5,"Profile: "+lResult.getAnzTreffer()+lMitDownloadStr);
			Bst.cTx.leseProfil(lResult);
			return statusOK;
		} catch (SQLException esql) {
			Bst.abbruch("", esql);
			return status401;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return status401;
		}
	}
	
	/**
	 * Changes the password by sending the hashes of the old and new password. It returns null
	 * after a 200 reply and also after any failure status other than 400 and 481. For those two
	 * codes it returns the reply body as the message. An exception, including the one callRest
	 * throws on 500, returns that exception's message.
	 */
	public String changePW(String pAltesPW, String pNeuesPW) throws Exception {
		int lStatus = 0;
		String lMsg = null;
		String lAltesPasswortSha = sha256(pAltesPW);
		String lNeuesPasswortSha = sha256(pNeuesPW);
		RenvotorResultProfilDownloadXML lResult = null;
		try {
			String lClient = null;
			// The client segment tells the server which desktop variant sent the request; the same
			// choice is made in infoLog, ausleiheDaisyWerk and daisyOnlineWerkZurueck.
			if (Bst.cTx.istMac()) {
				lClient = "pcMac";
			} else {
				lClient = "pcDownload";
			}
			String lResource = "changePassword/"+lClient+"/"+encode(lAltesPasswortSha)+"/"+encode(lNeuesPasswortSha)+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				if (lStatus == status400 || lStatus == status481) {
					lMsg = lResponse.readEntity(String.class);
				}
				Bst.log(5,"Status changePW: "+lStatus+" "+lMsg);
			}
			return lMsg;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return e.getMessage();
		}
	}
	
	/**
	 * Asks the server to reset the password for a mail address. It returns null on 200 and on any
	 * failure status except 400, whose body becomes the message; an exception returns its message.
	 */
	public String resetPW(String pMail) throws Exception {
		int lStatus = 0;
		String lMsg = null;
		RenvotorResultProfilDownloadXML lResult = null;
		try {
			String lClient = "pcDownload";
			String lResource = "resetPassword/"+lClient+"/"+encode(pMail)+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				if (lStatus == status400) {
					lMsg = lResponse.readEntity(String.class);
				}
				Bst.log(3,"Status changePW: "+lStatus+" "+lMsg);
			}
			return lMsg;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return e.getMessage();
		}
	}
	
	/**
	 * Reloads the profiles of the logged-in user and returns a status. It returns 200 on success
	 * and the server's code for other replies. If callRest throws, lStatus is still 0, so a lost
	 * connection or a 500 reply both return 0.
	 */
	public int leseProfil() throws Exception {
		int lStatus = 0;
		int lRetStatus = statusOK;
		RenvotorResultProfilDownloadXML lResult = null;
		try {
			String lResource = "getProfiles/pcDownload/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				Bst.log(3,"Status: "+lStatus);
				return lStatus;
			}
			lResult = lResponse.readEntity(RenvotorResultProfilDownloadXML.class);
			String lMitDownloadStr = "";
			if (lResult.istMitDownload()) lMitDownloadStr = " - mit Download";
			Bst.log(5,"Profile: "+lResult.getAnzTreffer()+lMitDownloadStr);
			Bst.cTx.leseProfil(lResult);
			return lRetStatus;
		} catch (SQLException esql) {
			Bst.abbruch("", esql);
			return lStatus;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			// eine 200-Antwort, die sich nicht lesen oder speichern liess, ist kein Erfolg
			return lStatus == statusOK ? status500 : lStatus;
		}
	}
	
	/**
	 * Reads the profile list for one work type. A non-200 status is thrown and caught here, then
	 * passed to Bst.abbruch. After that the method returns lResult, which is null whenever parsing
	 * did not finish.
	 */
	public RenvotorResultProfilDownloadXML leseProfilListe(int pTypWerkNr) throws Exception {
		RenvotorResultProfilDownloadXML lResult = null;
		try {
			String lResource = "getProfile/pcDownload/"+pTypWerkNr+"/";
			Response lResponse = callRest(lResource);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("bestListe: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultProfilDownloadXML.class);
				String lMitDownloadStr = "";
				if (lResult.istMitDownload()) lMitDownloadStr = " - mit Download";
				Bst.log(5,"Profile: "+lResult.getAnzTreffer()+lMitDownloadStr);
			}
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
		}
		return lResult;
	}
	
	/**
	 * Sends the logout request and returns true for 200 and false for any other status. The stored
	 * cookies are cleared only when an exception occurs; a 200 reply passes through callRest and
	 * may replace them with whatever the server sets.
	 */
	public boolean logout() throws Exception {
		String lResult = null;
		try {
			String lResource = "logout/";
			Response lResponse = callRest(lResource);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				Bst.log(3,"Status: "+lStatus);
				return false;
			} else {
				lResult = lResponse.readEntity(String.class);
				Bst.log(5,"res: "+lResult);
			}
			return true;
		} catch (Exception e) {
			nutzerCookie = null;
			tokenCookie = null;
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
			return false;
		}
	}
	
	/**
	 * Registers a new user and returns true for a 200 reply. Any other status triggers
	 * Bst.cTx.testRestVerbindung and returns false; an exception, such as a null field reaching
	 * encode, returns false without that test.
	 */
	public boolean register(String pAnrede, String pVorname, String pNachname, String pGeburtsdatum,
							String pTelefon, String pEmail, String pAdresszusatz,
							String pStrasse, String pPlz, String pOrt, String pLand,
							String pAusleihe, String pPunktschrift
							) throws Exception {
		String lResult = null;
		try {
			// Every text field is URL-encoded; only the birth date goes in as given. Like login,
			// this GET bypasses callRest, so it makes one attempt and sends no cookies.
			String lResource = "register/"+encode(pAnrede)+"/"+encode(pVorname)+"/"+encode(pNachname)+"/"+pGeburtsdatum+"/"+encode(pTelefon)+"/"+encode(pEmail)+"/"+encode(pAdresszusatz)+"/"+encode(pStrasse)+"/"+encode(pPlz)+"/"+encode(pOrt)+"/"+encode(pLand)+"/"+encode(pAusleihe)+"/"+encode(pPunktschrift)+"/";
			Bst.log(5,lResource);
			WebTarget lTarget = target.path(lResource);
			Invocation.Builder lRequest = lTarget.request(MediaType.APPLICATION_XML);
			Response lResponse = lRequest.get();
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				Bst.log(3,"Status: "+lStatus);
				Bst.cTx.testRestVerbindung();
				return false;
			} else {
				lResult = lResponse.readEntity(String.class);
				Bst.log(5,"res: "+lResult);
			}
			return true;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			return false;
		}
	}
	
	/**
	 * Connectivity and version check sent with the application version. It returns true only for a
	 * 200 reply, and false for 502, other statuses and connection errors. Any other exception
	 * clears both cookies and goes to Bst.abbruch.
	 */
	public boolean info() throws Exception {
		String lResult = null;
		Response lResponse = null;
		try {
			String lResource = "info_pc/V"+Bst.appliVersion+"/";
			lResponse = callRest(lResource);
			if (lResponse == null) return false;	// keine Verbindung
			int lStatus = lResponse.getStatus();
			if (lStatus == 502) return false;
			if (lStatus != statusOK) {
				Bst.log(3,"Status: "+lStatus);
				return false;
			} else {
				lResult = lResponse.readEntity(String.class);
				Bst.log(5,"res: "+lResult);
			}
			return true;
		} catch (ProcessingException pEX) {		//No Route To Host 
			Bst.log(3,"Info: "+pEX);
			return false;
		} catch (ConnectException con) {
			Bst.log(3,"Info: Conn-Ex");
			return false;
		} catch (Exception e) {
			nutzerCookie = null;
			tokenCookie = null;
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
			return false;
		}
	}
	
	/**
	 * Sends a log message to the server. It returns true whenever a reply body could be read,
	 * whatever its status.
	 */
	public boolean infoLog(String pMeldung) throws Exception {
		String lResult = null;
		Response lResponse = null;
		try {
			String lClient = null;
			if (Bst.cTx.istMac()) {
				lClient = "pcMac";
			} else {
				lClient = "pcDownload";
			}
			String lMeldung = pMeldung;
			// Slashes become dashes so the message text never contains the path separator; the
			// text is then URL-encoded. A null message reaches encode unchanged, where URLEncoder
			// throws, and ends in the generic catch.
			if (lMeldung != null && lMeldung.length() > 0) {
				lMeldung = lMeldung.replace('/', '-');
			}
			String lResource = "info_log/"+lClient+"/"+encode(lMeldung)+"/";
			lResponse = callRest(lResource);
			lResult = lResponse.readEntity(String.class);
			Bst.log(5,"res: "+lResult);
			return true;
		} catch (ClientErrorException con) {
			return false;
		} catch (Exception e) {
			nutzerCookie = null;
			tokenCookie = null;
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
			return false;
		}
	}
	
	/**
	 * Returns the server's version text for this client version, or null for a non-200 reply or
	 * any exception; the generic catch also clears the cookies.
	 */
	public String getRenvotorVersionPC() throws Exception {
		String lResult = null;
		Response lResponse = null;
		try {
			String lResource = "get_renvotor_version_pc/V"+Bst.appliVersion+"/";
			lResponse = callRest(lResource);
			if (lResponse.getStatus() != statusOK) return null;
			lResult = lResponse.readEntity(String.class);
			Bst.log(5,"res: "+lResult);
			return lResult;
		} catch (ClientErrorException con) {
			return null;
		} catch (Exception e) {
			nutzerCookie = null;
			tokenCookie = null;
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
			return null;
		}
	}
	
	/**
	 * Reads one page of the archive; a null pDatumVon selects the endpoint without a start date.
	 */
	public RenvotorResultArchivXML leseArchiv(int pTypWerkNr, String pDatumVon, int pMaxAufSeite, int pSeiteNr) throws Exception {
		RenvotorResultArchivXML lResult = null;
		try {
			String lResource = null;
			// With type 3, page size 50 and page 1 this gives "archiv/3/endDatum/50/1/"; with a
			// start date "d" it gives "archivVon/3/d/endDatum/50/1/". The endDatum segment is
			// literal text.
			if (pDatumVon == null) {
				lResource = "archiv/"+pTypWerkNr+"/endDatum/"+pMaxAufSeite+"/"+pSeiteNr+"/";
			} else {
				lResource = "archivVon/"+pTypWerkNr+"/"+pDatumVon+"/endDatum/"+pMaxAufSeite+"/"+pSeiteNr+"/";
			}
			Response lResponse = callRest(lResource);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("Archiv: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultArchivXML.class);
				Bst.log(5,"Archiv: "+lResult.getAnzTreffer());
			}
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
		}
		return lResult;
	}
	
	/**
	 * Reads the systematics up to level pBisStufe. Unlike the list readers, every failure,
	 * including a non-200 status, quietly returns null without Bst.abbruch.
	 */
	public RenvotorResultSystematikXML leseSystematik(int pTypWerkNr, int pBisStufe) throws Exception {
		RenvotorResultSystematikXML lResult = null;
		try {
			String lResource = "systematikBelegt/"+pTypWerkNr+"/"+pBisStufe+"/";
			Response lResponse = callRest(lResource);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("systematik: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultSystematikXML.class);
				Bst.log(5,"Systematik: "+lResult.getAnzTreffer());
			}
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			return null;
		}
		return lResult;
	}
	
	/**
	 * Reads one page of an order list by GET. A non-200 status is thrown, caught and handed to
	 * Bst.abbruch, leaving the result null.
	 */
	public RenvotorResultBestellungXML leseBestellListe(int pTypWerkNr, int pProfLiNr, int pMaxAufSeite, int pSeiteNr) throws Exception {
		RenvotorResultBestellungXML lResult = null;
		try {
			String lResource = "getList/"+pTypWerkNr+"/"+pProfLiNr+"/"+pMaxAufSeite+"/"+pSeiteNr+"/";
			Response lResponse = callRest(lResource);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("bestListe: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultBestellungXML.class);
				Bst.log(5,"bestListe: "+lResult.getAnzTreffer());
			}
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
		}
		return lResult;
	}
	
	/**
	 * Reads one page of current loans as a form POST, so the search context's form data and the
	 * ten-attempt retry apply. The four leseAusleihen methods differ only in the class the reply
	 * is parsed into. All of them pass failures to Bst.abbruch after logging at level 5.
	 */
	public RenvotorResultBestellungDaisyXML leseAusleihenDaisy(SuchContext pSC, int pProfLiNr, int pMaxAufSeite, int pSeiteNr) throws Exception {
		RenvotorResultBestellungDaisyXML lResult = null;
		try {
			// "Bestellung" is a fixed path segment.
			String lResource = "getAusleihenOnline/"+pSC.getTypWerkNr()+"/"+pProfLiNr+"/Bestellung/"+pMaxAufSeite+"/"+pSeiteNr+"/";
			Response lResponse = callRestForm(lResource, pSC);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("bestListe: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultBestellungDaisyXML.class);
				Bst.log(5,"bestListe: "+lResult.getAnzTreffer());
			}
		} catch (Exception e) {
			Bst.log(5,"res: "+lResult);
			Bst.abbruch("", e);
		}
		return lResult;
	}
	
	/**
	 * Same request as leseAusleihenDaisy, parsed as Braille orders.
	 */
	public RenvotorResultBestellungBrailleXML leseAusleihenBraille(SuchContext pSC, int pProfLiNr, int pMaxAufSeite, int pSeiteNr) throws Exception {
		RenvotorResultBestellungBrailleXML lResult = null;
		try {
			String lResource = "getAusleihenOnline/"+pSC.getTypWerkNr()+"/"+pProfLiNr+"/Bestellung/"+pMaxAufSeite+"/"+pSeiteNr+"/";
			Response lResponse = callRestForm(lResource, pSC);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("bestListe: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultBestellungBrailleXML.class);
				Bst.log(5,"bestListe: "+lResult.getAnzTreffer());
			}
		} catch (Exception e) {
			Bst.log(5,"res: "+lResult);
			Bst.abbruch("", e);
		}
		return lResult;
	}
	
	/**
	 * Same request as leseAusleihenDaisy, parsed as Film orders.
	 */
	public RenvotorResultBestellungFilmXML leseAusleihenFilm(SuchContext pSC, int pProfLiNr, int pMaxAufSeite, int pSeiteNr) throws Exception {
		RenvotorResultBestellungFilmXML lResult = null;
		try {
			String lResource = "getAusleihenOnline/"+pSC.getTypWerkNr()+"/"+pProfLiNr+"/Bestellung/"+pMaxAufSeite+"/"+pSeiteNr+"/";
			Response lResponse = callRestForm(lResource, pSC);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("bestListe: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultBestellungFilmXML.class);
				Bst.log(5,"bestListe: "+lResult.getAnzTreffer());
			}
		} catch (Exception e) {
			Bst.log(5,"res: "+lResult);
			Bst.abbruch("", e);
		}
		return lResult;
	}
	
	/**
	 * Same request as leseAusleihenDaisy, parsed as GD orders.
	 */
	public RenvotorResultBestellungGDXML leseAusleihenGD(SuchContext pSC, int pProfLiNr, int pMaxAufSeite, int pSeiteNr) throws Exception {
		RenvotorResultBestellungGDXML lResult = null;
		try {
			String lResource = "getAusleihenOnline/"+pSC.getTypWerkNr()+"/"+pProfLiNr+"/Bestellung/"+pMaxAufSeite+"/"+pSeiteNr+"/";
			Response lResponse = callRestForm(lResource, pSC);
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				throw new RenvotorException("bestListe: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultBestellungGDXML.class);
				Bst.log(5,"bestListe: "+lResult.getAnzTreffer());
			}
		} catch (Exception e) {
			Bst.log(5,"res: "+lResult);
			Bst.abbruch("", e);
		}
		return lResult;
	}
	
	/**
	 * Orders one work and returns either a RenvotorResultBestellungXML or an Integer status, so
	 * callers must test the type. A status below 500 is returned directly. A status of 501 or
	 * above is thrown and caught, then returned. A 500 reply or a lost connection leaves lStatus
	 * at its initial 503, so 503 is returned.
	 */
	public Object bestelleWerk(int pTypWerkNr, int pProfLiNr, int pKatalogNr, boolean pMitPrio) throws Exception {
		int lStatus = status503;
		RenvotorResultBestellungXML lResult = null;
		try {
			String lPrio = null;
			// The priority flag travels as the text "true" or "false" in the path.
			if (pMitPrio) lPrio = "true";
						 else lPrio = "false";
			String lResource = "order/"+pTypWerkNr+"/"+pProfLiNr+"/"+pKatalogNr+"/"+lPrio+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				if (lStatus < 500) return lStatus;
				throw new RenvotorException("bestWerk: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultBestellungXML.class);
			}
			return lResult;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return lStatus;
		}
	}

	/**
	 * Orders a whole family and always returns a status: 200 on success, and the server's code for
	 * any other reply. A 500 reply or a lost connection returns the initial 503, after
	 * Bst.cTx.testRestVerbindung.
	 */
	public int bestelleFamilie(int pTypWerkNr, int pProfLiNr, int pFamNr, boolean pMitPrio) throws Exception {
		int lStatus = status503;
		RenvotorResultBestellungXML lResult = null;
		try {
			String lPrio = null;
			if (pMitPrio) lPrio = "true";
						 else lPrio = "false";
			String lResource = "orderFamily/"+pTypWerkNr+"/"+pProfLiNr+"/"+pFamNr+"/"+lPrio+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				// 400, 401 and 408 return at once; every other non-200 code passes through the
				// throw and catch and ends as the same return value, but only after the connection
				// test.
				if (lStatus == status400 || lStatus == status401 || lStatus == status408) return lStatus;
				throw new RenvotorException("bestFamilie: "+lStatus);
			}
			return lStatus;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return lStatus;
		}
	}

	/**
	 * Sets or clears the priority of an ordered work, with the same return rules as
	 * bestelleFamilie. On 200 the reply body is read as text and logged.
	 */
	public int bestWerkPrio(int pTypWerkNr, int pProfLiNr, int pKatalogNr, boolean pPrio) throws Exception {
		int lStatus = status503;
		String lResult = null;
		String lPrioStr = null;
		if (pPrio) lPrioStr = "true";
			  else lPrioStr = "false";
		try {
			String lResource = "bestWerkPrio/"+pTypWerkNr+"/"+pProfLiNr+"/"+pKatalogNr+"/"+lPrioStr+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				if (lStatus == status400 || lStatus == status401 || lStatus == status408) {
					return lStatus;
				}
				throw new RenvotorException("bestWerkPrio: "+lStatus);
			}
			lResult = lResponse.readEntity(String.class);
			Bst.log(5,"res: "+lResult);
			return lStatus;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return lStatus;
		}
	}

	/**
	 * Deletes an ordered work and returns an Integer status or, for codes 409 to 499, the server's
	 * RenvotorFehlerXML. Codes 400, 401 and 408 return as plain statuses. A 500 reply or a lost
	 * connection leaves lStatus at 0 and goes to Bst.abbruch.
	 */
	public Object delBestWerk(int pTypWerkNr, int pProfLiNr, int pKatalogNr) throws Exception {
		int lStatus = 0;
		RenvotorFehlerXML lRenvotorFehler = null;
		String lResult = null;
		try {
			String lResource = "delBestWerk/"+pTypWerkNr+"/"+pProfLiNr+"/"+pKatalogNr+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				if (lStatus == status400 || lStatus == status401 || lStatus == status408) {
					return lStatus;
				}
				// The range excludes 400, 401 and 408 already handled above. If the body parses to
				// null, the bare status is returned instead.
				if (lStatus > 408 && lStatus < 500) {
					lRenvotorFehler = lResponse.readEntity(RenvotorFehlerXML.class);
					if (lRenvotorFehler != null) return lRenvotorFehler;
					return lStatus;
					
				}
				throw new RenvotorException("delBestWerk: "+lStatus);
			}
			lResult = lResponse.readEntity(String.class);
			Bst.log(5,"res: "+lResult);
			return lStatus;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.abbruch("", e);
			return lStatus;
		}
	}
	
	/**
	 * Requests a Daisy work for download. It returns a RenvotorResultDownloadXML on 200, the
	 * Integer 202 while the server is still preparing it, a RenvotorFehlerXML or status for 4xx,
	 * and null after any exception. The statuses 500 and 501 or above all end in that null.
	 */
	public Object ausleiheDaisyWerk(int pTypWerkNr, int pProfLiNr, long pKatalogNr) throws Exception {
		int lStatus = status503;
		RenvotorResultDownloadXML lResult = null;
		RenvotorFehlerXML lRenvotorFehler = null;
		try {
			String lClient = null;
			if (Bst.cTx.istMac()) {
				lClient = "pcMac";
			} else {
				lClient = "pcDownload";
			}
			String lResource = "getAsyncResources/"+lClient+"/"+pTypWerkNr+"/"+pProfLiNr+"/"+pKatalogNr+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				// 202 is the Accepted code, returned for the caller to retry later.
				if (lStatus == status202) {
					return lStatus;
				}
				if (lStatus >= 400 && lStatus < 500) {
					lRenvotorFehler = lResponse.readEntity(RenvotorFehlerXML.class);
					if (lRenvotorFehler != null) return lRenvotorFehler;
					return lStatus;
				}
				throw new RenvotorException("downloadWerk: "+lStatus);
			} else {
				lResult = lResponse.readEntity(RenvotorResultDownloadXML.class);
			}
			return lResult;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return null;
		}
	}
	
	/**
	 * Looks up the zip download for an order. This method has no status branch: it logs the status
	 * and parses the body as RenvotorResultDownloadXML for every code callRest lets through. Any
	 * exception returns null.
	 */
	public RenvotorResultDownloadXML getZipFileName(int pSigelNr, int pTypWerkNr, long pKatalogNr, int pBestNr) throws Exception {
		int lStatus = status503;
		RenvotorResultDownloadXML lResult = null;
		RenvotorFehlerXML lRenvotorFehler = null;
		try {
			String lClient = null;
			lClient = "pcDownload";
			String lResource = "getZipURL/"+lClient+"/"+pTypWerkNr+"/"+pKatalogNr+"/"+pBestNr;
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			Bst.log(3,"Status: "+lStatus);
			lResult = lResponse.readEntity(RenvotorResultDownloadXML.class);
			return lResult;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return null;
		}
	}
	
	/**
	 * Returns a borrowed work and answers with an Integer status or a RenvotorFehlerXML. The codes
	 * 400, 401 and 408 are returned directly, and 409 to 499 yield the parsed error or the code.
	 * Every other status falls through and is returned as is. A 500 reply or a lost connection
	 * returns 503.
	 */
	public Object daisyOnlineWerkZurueck(int pTypWerkNr, int pProfLiNr, int pKatalogNr, int pBestNr) throws Exception {
		int lStatus = status503;
		RenvotorFehlerXML lRenvotorFehler = null;
		String lResult = null;
		try {
			String lClient = null;
			if (Bst.cTx.istMac()) {
				lClient = "pcMac";
			} else {
				lClient = "pcDownload";
			}
			String lResource = "return/"+lClient+"/"+pTypWerkNr+"/"+pProfLiNr+"/"+pKatalogNr+"/"+pBestNr+"/";
			Response lResponse = callRest(lResource);
			lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				if (lStatus == status400 || lStatus == status401 || lStatus == status408) {
					return lStatus;
				}
				if (lStatus > 408 && lStatus < 500) {
					lRenvotorFehler = lResponse.readEntity(RenvotorFehlerXML.class);
					if (lRenvotorFehler != null) return lRenvotorFehler;
					return lStatus;
				}
			}
			return lStatus;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			Bst.cTx.testRestVerbindung();
			return lStatus;
		}
	}
	
	/**
	 * Opens an audio sample as a stream. This is one direct GET that sends the cookies without
	 * refreshing them and does not treat 500 apart from other errors. Any non-200 status returns
	 * null, and every exception is rethrown wrapped in a RenvotorException.
	 */
	public InputStream getDaisyProbe(int pTypWerkNr, int pKatalogNr) throws Exception {
		InputStream lResult = null;
		try {
			Bst.log(5,"getDaisyProbe start: "+pKatalogNr+" / "+pKatalogNr);
			String lClient = null;
			lClient = "pcDownload";
			String lResource = "getDaisyProbe/"+lClient+"/"+pTypWerkNr+"/"+pKatalogNr+"/";
			WebTarget lTarget = target.path(lResource);
			// Accept is set to "audio/mp3" so the body is requested as audio rather than XML.
			Invocation.Builder lRequest = lTarget.request("audio/mp3");
			Response lResponse = lRequest.cookie(Bst.restClient.getNutzerCookie()).cookie(Bst.restClient.getTokenCookie()).get();
			int lStatus = lResponse.getStatus();
			if (lStatus != statusOK) {
				Bst.log(3,"getDaisyProbe: "+lStatus);
				return null;
			}
			// The stream reads from the still-open reply, so the caller has to consume and close
			// it to release the connection.
			lResult = lResponse.readEntity(InputStream.class);
			Bst.log(5,"getDaisyProbe stream");
			return lResult;
		} catch (Exception e) {
			Bst.log(3,"res: "+lResult);
			throw new RenvotorException("Fehler bei getDaisyProbe", e);
		}
	}
	
	/**
	 * Shared GET path for most requests. It sends the cookies with an XML Accept header and
	 * retries only when sending throws. A 500 reply becomes an exception, and the cookies are
	 * refreshed from every 200 reply. Other statuses come back unchanged for the caller to judge.
	 */
	private Response callRest(String pResource) throws Exception, ProcessingException {
		Bst.log(5,"callRest: "+pResource);
		WebTarget lTarget = target.path(pResource);
		Response lResponse = null;
		Exception lFehler = null;
		// bis zu 3 Versuche bei Verbindungsfehlern
		for (int i=0; i<3; i++) {
			// Attempts follow each other without delay. A reply with any status, even an error,
			// ends the loop, so only connection-level exceptions cause a retry.
			try {
				if (i > 0) Bst.log(3,"retry call rest: "+i);
				Invocation.Builder lRequest = lTarget.request(MediaType.APPLICATION_XML);
				// The cookies come from Bst.restClient, not from this, so they match this
				// instance's fields only while that field refers to it.
				lResponse = lRequest.cookie(Bst.restClient.getNutzerCookie()).cookie(Bst.restClient.getTokenCookie()).get();
				break;
			} catch (Exception e) {
				lFehler = e;
			}
		}
		// After three failed attempts the exception from the last one is rethrown, so a caller
		// sees the final cause rather than the first.
		if (lResponse == null) throw lFehler;
		int lStatus = lResponse.getStatus();
		Bst.log(5,"REST: "+lStatus+" "+pResource);
		if (lStatus != statusOK) {
			Bst.log(3,"Status: "+lStatus);
		} 
		// Callers that default their status before the call, such as 503 or 0, therefore return
		// that default on a 500 reply, since their assignment from getStatus never runs.
		if (lStatus == status500) throw new Exception("Server-Fehler");
		if (lStatus == statusOK) {
			extractCookies(lResponse);
		}
		return lResponse;
	}
	
	/**
	 * Form POST variant of callRest used by searches and loan lists. The body is pSC.getFormData()
	 * sent as form data, with no Accept header set, and there are up to ten attempts. The status
	 * and cookie rules after the loop are the same as in callRest.
	 */
	private Response callRestForm(String pResource, SuchContext pSC) throws Exception, ProcessingException {
		Bst.log(5,"callRestForm: "+pResource+" = "+pSC.getSuchbegriffNr());
		WebTarget lTarget = target.path(pResource);
		Response lResponse = null;
		Exception lFehler = null;
		// bis zu 10 Versuche bei Verbindungsfehlern
		for (int i=0; i<10; i++) {
			try {
				if (i > 0) Bst.log(3,"retry call restForm: "+i);
				lResponse = lTarget.request().
					cookie(Bst.restClient.getNutzerCookie()).
					cookie(Bst.restClient.getTokenCookie()).
					post(Entity.form(pSC.getFormData()));
				break;
			} catch (Exception e) {
				lFehler = e;
			}
		}
		// After ten failed attempts the last exception is rethrown.
		if (lResponse == null) throw lFehler;
		int lStatus = lResponse.getStatus();
		Bst.log(5,"REST: "+lStatus+" "+pResource);
		// The search term number is logged again at level 3 so a failing request can be matched to
		// its search.
		if (lStatus != statusOK) {
			Bst.log(3,"callRestForm: "+pResource+" = "+pSC.getSuchbegriffNr());
			Bst.log(3,"Status: "+lStatus);
		} 
		if (lStatus == status500) throw new Exception("Server-Fehler");
		if (lStatus == statusOK) {
			extractCookies(lResponse);
		}
		return lResponse;
	}

	/**
	 * Copies the "nutzer" and "token" cookies of a reply into the fields and overwrites any
	 * earlier value. A cookie that a reply does not set leaves the stored one unchanged, so an
	 * empty cookie map changes nothing.
	 */
	private void extractCookies(Response pResponse) throws Exception {
		Map<String, NewCookie> lCookieMap = pResponse.getCookies();
		Iterator<Entry<String, NewCookie>> lCI = lCookieMap.entrySet().iterator();
		while (lCI.hasNext()) {
			Map.Entry<String, NewCookie> lME = lCI.next();
			String lCookieText = lME.getKey();
			NewCookie lC = lME.getValue();
			// The name is read from the cookie itself; the map key is not used.
			if (lC.getName().equals(NUTZER_COOKIE_NAME)) {
				this.nutzerCookie = lC;
			}
			if (lC.getName().equals(TOKEN_COOKIE_NAME)) {
				this.tokenCookie = lC;
			}
		}
	}

	public NewCookie getNutzerCookie() {
		return nutzerCookie;
	}

	public NewCookie getTokenCookie() {
		return tokenCookie;
	}
	
	/**
	 * Form-style URL encoding in UTF-8: a space becomes "+" and "ü" becomes "%C3%BC", so "Anna
	 * Müller" turns into "Anna+M%C3%BCller". A null argument throws.
	 */
	public static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
	
	  /**
	   * Writes two lowercase hex digits per byte, high nibble first; the do-while runs exactly
	   * twice per byte as two_halfs goes 0 then 1. The byte 0x3c gives "3c".
	   */
	  private static String convertToHex(byte[] pData) {
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < pData.length; i++) {
	      int halfbyte = (pData[i] >>> 4) & 0x0F;
	      int two_halfs = 0;
	      do {
	        if ((0 <= halfbyte) && (halfbyte <= 9))
	          buf.append((char) ('0' + halfbyte));
	        else
	          buf.append((char) ('a' + (halfbyte - 10)));
	        halfbyte = pData[i] & 0x0F;
	      } while(two_halfs++ < 1);
	    }
	    return buf.toString();
	  }
	  
	  /**
	   * Masking with 0xff turns signed bytes into 0 to 255 before conversion: byte -1 gives "ff".
	   * A one-digit result is padded, so byte 10 gives "0a" and each byte always adds two
	   * characters.
	   */
	  private static String convertToHex2(byte[] pData) throws Exception {
		    StringBuffer lBuf = new StringBuffer();
		    for (int i = 0; i < pData.length; i++) {
		    	String hex = Integer.toHexString(0xff & pData[i]);
		        if(hex.length() == 1) lBuf.append('0');
		        lBuf.append(hex);
		    }
		    return lBuf.toString();
	  }
	  
	  /**
	   * Hashes the UTF-8 bytes of the text into 32 bytes and returns them as 64 lowercase hex
	   * characters. An empty string still yields a digest; a null text throws.
	   */
	  public static String sha256(String pText) throws NoSuchAlgorithmException, UnsupportedEncodingException, Exception {
		    MessageDigest lSha = MessageDigest.getInstance("SHA-256");
		    byte[] lShahash = lSha.digest(pText.getBytes("UTF-8"));
		    return convertToHex2(lShahash);
	  }
}
