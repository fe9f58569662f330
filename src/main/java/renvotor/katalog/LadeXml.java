/*
 * Loads a catalogue XML file through a SAX parser with validation on, and writes what it reads
 * into the current user (Nutzer) and library (Lib) records. lesen finds the file through the given
 * class loader and parses it with a fresh handler. The callbacks track which section is open, Rest
 * or Lib, in aktEintrag. Character data is collected in textBuffer and handed to the section's
 * setter when each child element closes. Each time a section element closes, its record is saved
 * to the database and committed, then read back from the database.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.RenvotorException;
import renvotor.tools.db.RenvotorDB;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LadeXml extends DefaultHandler {
	
	/**
	 * Which section is open: aktEintragRest, aktEintragLib, or 0 before any Rest or Lib element
	 * has started; endElement uses it to pick the handler.
	 */
	private int aktEintrag;
	private final int aktEintragRest=1;
	private final int aktEintragLib=2;
	/**
	 * True only when the String constructor got a null kurzID; the no-argument constructor leaves
	 * it false.
	 */
	private boolean ladeLibs;
	private Nutzer aktNutzer;
	private int libNr;
	private Lib aktLib;
	/**
	 * Collects character data across characters() calls; the child-element branches clear it after
	 * taking its text.
	 */
	private StringBuffer textBuffer;
	private String katLocation;
	private InputSource is; 

	/** constructor LadeXml */
	public LadeXml() throws Exception{
		Bst.log(5, "LadeXml constructor");
	}

	/** constructor LadeXmlEvent */
	public LadeXml(String kurzID) throws Exception{
		// A null kurzID switches the handler to ladeLibs mode, in which startDocument does not
		// take the current Lib from the Bst context.
		Bst.log(5, "LadeXml Event constructor");
		if (kurzID==null)
			ladeLibs = true;
		else
			ladeLibs = false;
	}// constructor

	// ====================================================
	/** vom Katalog aufgerufene lesen-Methode */
	public int lesen(String pLadeLibKurzID, String pLadeLibName, URLClassLoader pLadeLibLoader,
			String pZipDir, String pXMLName)
	throws Exception {
		String lKat = pXMLName;
		String katName = pZipDir+ lKat;
		Bst.cTx.log(5, "Katalog = " + katName);
		URL katUrl = pLadeLibLoader.getResource(katName);
		// If the resource is not found under the zip directory prefix, the bare XML name is tried
		// before giving up.
		if (katUrl==null) {
			// nochmal lesen ohne Zip-Namenszusatz:
			katName = lKat;
			katUrl = pLadeLibLoader.getResource(katName);
			if (katUrl==null) {
				String fehler = "URL: Die Datei ist"+
					"nicht vorhanden: " + katName;
				throw new RenvotorException(fehler);
			}
		}
		// The callbacks below run on this new instance, not on the object lesen was called on, so
		// its ladeLibs value comes from pLadeLibKurzID.
		DefaultHandler handler = new LadeXml(pLadeLibKurzID);
		// Default-Factory holen:
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Validierung einschalten
		factory.setValidating(true);
		SAXParser lSaxParser;
		try {
			is = new InputSource(pLadeLibLoader.getResourceAsStream(katName));
			// The system ID lets the validating parser resolve a relative DTD path and report the
			// file in error messages.
			is.setSystemId(pLadeLibLoader.getResource(katName).toString());
			Bst.cTx.log(5, "parsen...");
			lSaxParser = factory.newSAXParser();
			lSaxParser.parse(is, handler);
		} catch (SAXParseException spe) {
			String fehler = "Fehler beim Lesen XML, Zeilennummer "+spe.getLineNumber()+", URL "+
					spe.getSystemId();
			Bst.cTx.log(1, fehler);
			System.out.println(fehler);
			Bst.cTx.setHwText(fehler);
			fehler = "   "+spe.getMessage();
			Bst.cTx.log(1, fehler);
			System.out.println(fehler);
			Bst.cTx.setHwText(fehler);
			// eingebettete Exception bevorzugen:
			Exception  x = spe;
			if (spe.getException() != null)
				x = spe.getException();
			x.printStackTrace();
			return -1;
		} // catch
		// normale Handler SAXException fangen:
		catch (SAXException sxe) {
			// eingebettete Exception bevorzugen:
			Exception  x = sxe;
			if (sxe.getException() != null)
				x = sxe.getException();
			x.printStackTrace();
			return -1;			
		} // catch
		catch (ParserConfigurationException pce) {
			String fehler = "Parser Konfigurationsfehler "+pce.getMessage();
			Bst.cTx.log(1, fehler);
			System.out.println(fehler);
			Bst.cTx.setHwText(fehler);
			pce.printStackTrace();
			return -1;
		} // catch
		catch (IOException ioe) {
			String fehler = "I/O-Fehler "+ioe.getMessage();
			Bst.cTx.log(1, fehler);
			System.out.println(fehler);
			Bst.cTx.setHwText(fehler);
			ioe.printStackTrace();
			return -1;
		} // catch
		catch (Throwable t) {
			String fehler = "Sonst. Fehler "+t.getMessage();
			Bst.cTx.log(1, fehler);
			System.out.println(fehler);
			Bst.cTx.setHwText(fehler);
			t.printStackTrace();
			return -1;
		} // catch
	// Returns 0 only when parsing finished without any exception reaching lesen.
	return 0;
	}	

	// ================Handler=========================
	public void setDocumentLocator(Locator locator) {
		katLocation = locator.getSystemId();		
		Bst.cTx.log(5, "KatalogDatei: "+katLocation);
	}


	// ===========================================
	public void startDocument() throws SAXException {
		try {
			Bst.cTx.log(5, "startDocument");
			// Outside ladeLibs mode, Titel, Datum and Nachtrag attributes and child elements write
			// into the Lib already held by the Bst context.
			if (ladeLibs)
				Bst.cTx.log(5, "startDocument ladeLibs");
			else {
				// aktLib aus Bst-Cont.
				aktLib = Bst.cTx.getAktLib();
			}
		} catch (Exception e) {
			Bst.abbruch("", e);
		}
	}

	// ===========================================
	public void endDocument() throws SAXException {
		try {
			Bst.cTx.log(5, "endDocument");
			// Marks the Lib as loaded unless in ladeLibs mode, and writes it back and commits only
			// when istGeaendert reports changes.
			if (aktLib != null) {
				if (ladeLibs)
					;
				else
					aktLib.setGeladen(true);
				if (aktLib.istGeaendert()) {
					Bst.log(3, "Lib wird zurückgeschrieben");
					aktLib.speichernDB();
					RenvotorDB.commit();					
				}
			}
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}

	}

	// ===========================================
	public void startElement(String namespaceURI, String sName,
			String qName, Attributes attrs) 
	throws SAXException {
		try {
			// Without namespace awareness the local name is empty, so the qualified name is used
			// instead.
			String eName = sName; // element name
			if ("".equals(eName))
				eName = qName; // namespaceAware = false
			if ("Rest".equals(eName)) {
				Bst.cTx.log(5, "Start Rest");
				aktEintrag=aktEintragRest;
				aktNutzer = Bst.cTx.getNutzer();
			}
			// Starting a Lib element drops the previous Lib, so the next typWerkNr element chooses
			// which Lib its siblings fill.
			if ("Lib".equals(eName)) {
				Bst.cTx.log(5, "Start Lib");
				aktEintrag=aktEintragLib;
				// aktuelle Lib zuruecksetzen
				aktLib = null;
			}
			Bst.cTx.log(5, "startElement "+eName);
			Bst.cTx.setHwText(0, "Aktueller tag: "+eName);
			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					// Attribut
					String aName = attrs.getLocalName(i); // Attr name
					if ("".equals(aName)) aName = attrs.getQName(i);
					Bst.cTx.log(5, "Attr: "+aName+"="+attrs.getValue(i));
					// These attribute setters write to whichever aktLib is current when the
					// element starts.
					if ("Titel".equals(aName))
						aktLib.setLibKatalogTitel(attrs.getValue(i));
					if ("Datum".equals(aName)) {
						// The attribute is parsed with Bst.df_ttmmjjjj and turned into a
						// java.sql.Date through its millisecond value; a null parse result gives a
						// null date.
						Date lJavaDate = Bst.df_ttmmjjjj.parse(attrs.getValue(i));
						java.sql.Date lSQLDate = null;
						if (lJavaDate!=null) lSQLDate = new java.sql.Date(lJavaDate.getTime());
						aktLib.setLibKatalogDatum(lSQLDate);
					}
					if ("Nachtrag".equals(aName)) {
						Date lJavaDate = Bst.df_ttmmjjjj.parse(attrs.getValue(i));
						java.sql.Date lSQLDate = null;
						if (lJavaDate!=null) lSQLDate = new java.sql.Date(lJavaDate.getTime());
						aktLib.setLibNachtragDatum(lSQLDate);
					}
				} // for
			} // if
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}

	}
	// ===========================================
	public void endElement (String namespaceURI, String sName,
			String qName) {
		try {
			String eName = sName; // element name
			if ("".equals(eName))
				eName = qName; // namespaceAware = false
			Bst.cTx.log(5, "EndeElement: "+eName);
			Bst.cTx.log(5, "EndeElement akt: "+aktEintrag);
			// Any element that closes before a Rest or Lib element has started hits the default
			// branch and throws.
			switch (aktEintrag){
			case aktEintragRest:  neuerEintragRest(eName); break;
			case aktEintragLib:  neuerEintragLib(eName); break;
			default: throw new RenvotorException("aktEintrag: "+aktEintrag+" eName: "+eName);
			}
		} catch (Throwable t) {
			String fehler = Bst.cTx.getHwTexte();
			Bst.abbruch(fehler, t);
		} // catch

	}
	// ===========================================
	public void characters (char buf [], int offset, int len) {
		// SAX may split one text node into several calls, so the pieces are appended rather than
		// replaced.
		String s = new String(buf, offset, len);
		if (textBuffer == null) {
			textBuffer = new StringBuffer(s);
		} else {
			textBuffer.append(s);
		}
	}

	// ===========================================
	public void ignorableWhitespace (char buf [], int offset, int len) {
	}
	// ===========================================
	public void processingInstruction (String target, String data)
	throws SAXException {
	}
	
	// ===========================================
	public void error(SAXParseException e) 
    throws SAXParseException {
		// Rethrowing turns every recoverable validation error into a failed parse, which lesen
		// reports with -1.
		throw e;
	}
	// ===========================================
    	public void warning(SAXParseException err) 
    	throws SAXParseException {
    	String warnung = "** Warning"
    	+", line " + err.getLineNumber()
    	+", uri " + err.getSystemId();
		Bst.cTx.log(1, warnung);
		System.out.println(warnung);

		warnung = "   " + err.getMessage();
		Bst.cTx.log(1, warnung);
		System.out.println(warnung);
	}
	
	// ==========================Logik===========================	
	private void neuerEintragRest(String eName) throws Exception {
		
		// The end of Rest saves the Nutzer and commits, then reloads it from the DB; values set on
		// the old object but not saved are lost.
		if ("Rest".equals(eName)) {
			aktNutzer.speichernDB();
			RenvotorDB.commit();
			// aktnutzer neu aus DB lesen: gelesener Inh. geht verloren:
			Bst.cTx.leseNutzer();
			aktNutzer = Bst.cTx.getNutzer();
		} else { // kein Rest-Ende
			// Text aus Buffer entnehmen und trimmen:
			if (textBuffer != null)
				textBereinigen();
			// Whitespace-only text is dropped without calling a setter, but the buffer is still
			// cleared so it does not carry over to the next element.
			if (textBuffer != null) {
				String s = textBuffer.toString();
				s = s.trim();
				if (!s.equals("")) neuerTagRest(eName, s);
				textBuffer = null;
			}
			// ausserdem gibt es noch Attr
		}

	} // neuerEintragRest

	// ===========================================
	private void neuerTagRest(String eName, String s) throws Exception {
		Bst.cTx.log(5, "Rest: "+ eName + " = " + s);
		// Unknown element names are ignored; LoginTyp must be an integer, for example "2" gives
		// login type number 2.
		if (eName.equals("RestURL"))
			aktNutzer.setRestUrl(s);
		if (eName.equals("DownloadURL"))
			aktNutzer.setDownloadUrl(s);
		if (eName.equals("LoginTyp")) {
			aktNutzer.setLoginTypNr(stringInt(s));
		}
	} // neuerTagRest

	// ===========================================
	private void neuerEintragLib(String eName) throws Exception {
		// The end of Lib saves and commits, then the Lib is reread by its typWerkNr and placed
		// back in the Bst context, so later code sees the stored state.
		if ("Lib".equals(eName)) {
			// Lib beenden und Änderungen speichern:
			aktLib.speichernDB();
			RenvotorDB.commit();
			//Lib kann geändert sein. 
			//Bst-Container mit aktueller Lib aktualiseren:
			Bst.cTx.setAktLib(Lib.leseLib(aktLib.getTypWerkNr()));
			aktLib = Bst.cTx.getAktLib();
		} else { // keine neue Lib
			// Text aus Buffer entnehmen und trimmen:
			if (textBuffer != null)
				textBereinigen();
			if (textBuffer != null) {
				String s = textBuffer.toString();
				s = s.trim();
				if (!s.equals("")) neuerTagLib(eName, s);
				textBuffer = null;
			}
			// ausserdem gibt es noch Attr
		}

	} // neuerEintragLib

	// ===========================================
	private void neuerTagLib(String eName, String s) throws Exception {
		Bst.cTx.log(5, "Lib: "+ eName + " = " + s);
		// typWerkNr picks the target Lib: it is loaded from the DB, or created new when leseLib
		// returns null, so it should come before the other Lib fields.
		if (eName.equals("typWerkNr")) {
			libNr  = stringInt(s);
			aktLib = Lib.leseLib(libNr);				
			if (aktLib == null) {
				Bst.cTx.log(5, "Neue Lib: "+libNr);
				aktLib = new Lib(libNr);
			}
			Bst.cTx.setHwText(1, "Aktuelle lib-Nr: "+s);
		} // libNr
		
		if (eName.equals("hbName"))
			aktLib.setLibName(s);
		// The short ID is stored in lower case, for example "ABC" becomes "abc".
		if (eName.equals("hbKurzID"))			
			aktLib.setLibKurzID(s.toLowerCase());
		if (eName.equals("hbKurzName"))
			aktLib.setLibKurzName(s);	
		if (eName.equals("hbAdresse1"))
			aktLib.setLibAdr1(s);	
		if (eName.equals("hbAdresse2"))
			aktLib.setLibAdr2(s);	
		if (eName.equals("hbEMail"))
			aktLib.setLibEMail(s);
		if (eName.equals("hbMailHost"))
			aktLib.setLibMailHost(s);
		if (eName.equals("hbMailUser"))
			aktLib.setLibMailUser(s);
		if (eName.equals("hbMailUserPW"))
			aktLib.setLibMailUserPW(s);
		if (eName.equals("hbKatalogURL"))
			aktLib.setLibKatalogURL(s);
		if (eName.equals("hbNutzungsordnungURL"))
			aktLib.setLibNutzungsordnungURL(s);

	} // neuerTagLib
	
	// ===========================================
	private void textBereinigen() {
		// leading whitespace ggf. löschen:
		if (textBuffer != null)
			if (textBuffer.length()!=0)
				if (textBuffer.charAt(0)=='\n')
					textBuffer.deleteCharAt(0);
		// Only one leading and one trailing newline are removed, then every remaining newline
		// becomes a space, so "\nab\ncd\n" gives "ab cd".
		if (textBuffer != null)
			if (textBuffer.length()!=0)
				if (textBuffer.charAt(textBuffer.length()-1)=='\n') 
					textBuffer.deleteCharAt(textBuffer.length()-1);
		// Alle \n durch Leerzeichen ersetzen:
		int i;
		// intern stehen '\n' auch in den Strings
		while (textBuffer != null && textBuffer.length()!=0) {
			i = textBuffer.indexOf("\n");
			if (i!=-1){
				// Leerzeichen statt \n:
				textBuffer.setCharAt(i, ' ');
			}
			else
				break;
		}
	} // textBereinigen
	
	
	// =======================Service===============================
	private int stringInt(String s) {
		int i=0; 
		try{
			// On a non-number, Bst.abbruch is called with the collected Hw texts; if it returns, 0
			// is used.
			i=Integer.parseInt(s);
		} catch(Exception e) {
			String fehler = "Fehler bei parseInt stringInt\n"+Bst.cTx.getHwTexte()+
			e.getMessage();
			Bst.abbruch(fehler, e);
		} // catch
		return  i; 
	} // stringInt


} //class
