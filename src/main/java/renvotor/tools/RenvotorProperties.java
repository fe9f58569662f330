package renvotor.tools;

import renvotor.Bst;

import java.util.Locale;

/**
 * die Properties von renvotor sind wie folgt organisiert:
 * ==> Einige allgemeine Properties kommen aus der Ressource
 *     properties/renvotor.properties im Klassenpfad.
 *     Wenn diese Properties fehlen, wird eine RenvotorException geworfen.
 * ==> Der Rest der Properties kommt aus der Datei meine.renvotor.properties
 *     im aktuellen Verzeichnis.
 *     Wenn diese Datei nicht vorhanden ist, wird sie beim Speichern
 *     geaenderter Properties neu angelegt.
 *     <br>
 *     <br>Properties "meine.renvotor.properties":<br>
 *     <br>Maximiert (Hauptfenster wird maximiert oder nicht)
 *     <br>TestBildGroesse<br>
 *     <br>Sprache<br>
 *     <br>BeepHinweis<br>
 *     <br>BeepFrage<br>
 *     <br>EndeAbfrage<br>
 *     <br>alleMeldungen<br>
 *     <br>grosseSchrift<br>
 *     <br>FarbenVerwendet<br>
 *     <br>LoginDatenLoeschen<br>
 *     <br>laf (Look and Feel-Nr)<br>
 *     <br>AktKatalog<br>
 *     <br>TrefferAnzeige<br>
 *     <br>BestellAnzeige<br>
 */
public class RenvotorProperties
{

	// die eigenen properties
	private java.util.Properties mdp = new java.util.Properties() ;   // meine Properties
	
	private final String mdpFileName = "meine.renvotor.properties" ;   // der Dateiname der eigenen Properties
	
	/**
	 * Set by every setter and cleared after loading, so schreibeProp writes only when something
	 * changed since the last load.
	 */
	private boolean propFileGeaendert = false ;						// Property geaendert?	
	private boolean propFileLesbar = false ;
	private boolean propFileSchreibbar = false ;
	
	private final String maximiertStr = "Maximiert" ;
	private final String testBildGroesseStr = "TestBildGroesse" ;
	private final String lafStr = "laf" ;					// lookAndFeel-Nr
	private final String spracheStr = "Sprache" ;			// Sprache-Nr
	private final String audioHinweisStr = "BeepHinweis" ;			//	Audio for Information
	private final String audioFrageStr = "BeepFrage" ;			//	Audio for questions
	private final String zeigeEndeMeldungStr = "EndeAbfrage" ;
	private final String zeigeAlleMeldungenStr = "alleMeldungen" ;
	private final String grosseSchriftStr = "grosseSchrift" ;
	private final String farbenVerwendetStr = "FarbenVerwendet" ;	
	private final String loginDatenLoeschenStr = "LoginDatenLoeschen" ;
	private final String aktKatalogStr = "AktKatalog" ;
	private final String trefferAnzeigeStr = "TrefferAnzeige" ;
	private final String bestellAnzeigeStr = "BestellAnzeige" ;

	
	/**
	 * Konstruktor, der die allgemeinen Properties und die persoenlichen Properties liest
	 * Die individuellen properties werden in meine.renvotor.properties gespeichert
	 * @throws Exception
	 */
	public RenvotorProperties() throws Exception
	{
		Bst.cTx.log(5,"RenvotorProperties constructor") ;
		// ==> allg.Properties enthalten u.a.:
		// - Sprache0, Sprache1, ...
		leseAllgemeineProperties() ;

		// Must follow leseAllgemeineProperties, which fills Bst.sprachSupport that the language
		// bundle relies on.
		Bst.cTx.setSprachBundle() ;	// nun sollten wir die Sprache kennen

		// die individuellen properties
		java.io.File pFile = new java.io.File(mdpFileName) ;
		// A missing file stays unread but counts as writable, so the first save creates it; an
		// existing unreadable file is never loaded, and its settings are not read in.
		if (pFile.exists())
		{
			if (pFile.canRead())
			{
				propFileLesbar = true ;
			}
			if (pFile.canWrite())
			{
				propFileSchreibbar = true ;
			}
			Bst.cTx.log(5,mdpFileName + " lesbar=" + propFileLesbar + " schreibbar=" + propFileSchreibbar) ;			
		}
		else
		{
			Bst.cTx.log(1,mdpFileName + " ist nicht vorhanden") ;
			propFileSchreibbar = true ;	// die Datei kann neu angelegt werden
		}

		if (propFileLesbar)
		{
			leseProp() ;	// Nun wollen wir die ganzen Property's lesen
		}
	}


	/**
	 * Property's
	 * @return "true" = Das Hauptfenster wird maximiert angezeigt
	 */
	public String getAnzeige()
	{
		return mdp.getProperty(maximiertStr) ;
	}
	public void setAnzeige(boolean maximiert)
	{
		setProp(maximiertStr,Boolean.toString(maximiert)) ;
	}

	public String getTestBildGroesse()
	{
		return mdp.getProperty(testBildGroesseStr) ;
	}
	public void setTestBildGroesse(boolean an)
	{
		setProp(testBildGroesseStr,Boolean.toString(an)) ;
	}

	public String getJLF()
	{
		return mdp.getProperty(lafStr) ;
	}
	public void setJLF(int jlf)
	{
		setProp(lafStr,Integer.toString(jlf)) ;
	}

	public String getSprache()
	{
		return mdp.getProperty(spracheStr) ;
	}
	public void setSprache(int sprache)
	{
		setProp(spracheStr,Integer.toString(sprache)) ;
	}

	public String getAudioHinweis()
	{
		return mdp.getProperty(audioHinweisStr) ;
	}
	public void setAudioHinweis(boolean an)
	{
		setProp(audioHinweisStr,Boolean.toString(an)) ;
	}

	public String getAudioFrage()
	{
		return mdp.getProperty(audioFrageStr) ;
	}
	public void setAudioFrage(boolean an)
	{
		setProp(audioFrageStr,Boolean.toString(an)) ;
	}
	
	public String getZeigeEndeMeldung()
	{
		return mdp.getProperty(zeigeEndeMeldungStr) ;
	}
	public void setEndeMeldung(boolean an)
	{
		setProp(zeigeEndeMeldungStr,Boolean.toString(an)) ;
	}

	public String getZeigeAlleMeldungen()
	{
		return mdp.getProperty(zeigeAlleMeldungenStr) ;
	}
	public void setAlleMeldungen(boolean an)
	{
		setProp(zeigeAlleMeldungenStr,Boolean.toString(an)) ;
	}

	public String getGrosseSchrift()
	{
		return mdp.getProperty(grosseSchriftStr) ;
	}
	public void setGrosseSchrift(boolean an)
	{
		setProp(grosseSchriftStr,Boolean.toString(an)) ;
	}
	
	public String getFarbenVerwendet()
	{
		return mdp.getProperty(farbenVerwendetStr) ;
	}
	public void setFarbenVerwendet(boolean an)
	{
		setProp(farbenVerwendetStr,Boolean.toString(an)) ;
	}
	
	public String getLoginDatenLoeschen()
	{
		return mdp.getProperty(loginDatenLoeschenStr) ;
	}
	public void setLoginDatenLoeschen(boolean an)
	{
		setProp(loginDatenLoeschenStr,Boolean.toString(an)) ;
	}
	
	public String getAktKatalog()
	{
		return mdp.getProperty(aktKatalogStr) ;
	}
	public void setAktKatalog(String name)
	{
		setProp(aktKatalogStr,name) ;
	}
	public String getTrefferAnzeige()
	{
		return mdp.getProperty(trefferAnzeigeStr) ;
	}
	public void setTrefferAnzeige(int pAnzeige)
	{
		setProp(trefferAnzeigeStr,Integer.toString(pAnzeige)) ;
	}
	public String getBestellAnzeige()
	{
		return mdp.getProperty(bestellAnzeigeStr) ;
	}
	public void setBestellAnzeige(int pAnzeige)
	{
		setProp(bestellAnzeigeStr,Integer.toString(pAnzeige)) ;
	}
	

	
	
	/**
	 * Setzt ein property
	 * @param key der Key des property's
	 * @param value der Inhalt des property's
	 */
	private void setProp(String key,String value)
	{
		// Properties.setProperty returns the previous value, or null when the key is new; only the
		// log text differs.
		String alt = (String)mdp.setProperty(key,value) ;
		
		propFileGeaendert = true ;
		if (alt == null)
		{
			Bst.cTx.log(5,"Prop neu: " + key + "=" + value) ;
		}
		else
		{
			Bst.cTx.log(5,"Prop geändert: " + key + "=" + value + " vorher=" + alt) ;
		}
	}

	

	/**
	 * Properties von Datei lesen
	 */
	private void leseProp()
	{
		// A load failure is passed to Bst.abbruch rather than thrown; the stream is not closed
		// when load fails.
		try 
		{
			java.io.InputStream propIn =
		         new java.io.FileInputStream (mdpFileName);      
		    mdp.load (propIn); 	// laedt die Properties
		    // Loaded values count as unchanged, so a save directly after loading writes nothing.
		    propFileGeaendert = false ;
		    propIn.close () ;    
			Bst.cTx.log(5,"Properties geladen von: " + mdpFileName) ;
		} 
		catch (Exception e) 
		{
				Bst.abbruch("load properties", e) ;		
		}
	}
	

	/**
	 * Properties speichern
	 */
	public void schreibeProp() 
	{
		// Writing replaces the whole file with the current contents of mdp; entries only in the
		// file and not in mdp are lost.
		if (propFileSchreibbar && propFileGeaendert) 
		{
			try 
			{
			    java.io.OutputStream propOut = new java.io.FileOutputStream(mdpFileName);
				mdp.store (propOut, "meine Properties"); 
				propOut.close () ;
				Bst.cTx.log(5,"Properties geschrieben in: " + mdpFileName) ;
			}
			catch (Exception e) 
			{
				Bst.abbruch("store properties", e) ;			
			}
		}
	}


	/**
	 * Properties von Jar lesen
	 * @throws RenvotorException wenn die allgemeinen Properties nicht vorhanden sind
	 */
	private void leseAllgemeineProperties() throws Exception
	{
		// ==> allg.Properties enthalten u.a.:
		// - Sprache0, Sprache1, ...
		String adpFileName = "properties/renvotor.properties" ;   // der Dateiname der allg.Properties
		java.util.Properties adp = new java.util.Properties() ;   // allg. Properties
		java.net.URL propUrl = null ;
		
		// The resource is looked up through Bst.cl; a missing resource raises RenvotorException
		// before anything is read.
		propUrl = Bst.cl.getResource(adpFileName) ;		
		if (propUrl == null)
		{
			throw new RenvotorException("Allgemeine Properties fehlen: " + adpFileName) ;
			
		}
		Bst.cTx.log(5,"allg.PropUrl: " + propUrl.toString()) ;
		
		java.io.InputStream propIn = Bst.cl.getResourceAsStream(adpFileName) ;
		adp.load (propIn); 	// laedt die allg. Properties
		propIn.close () ;    
		Bst.cTx.log(5,"Properties geladen von: " + adpFileName) ;

		// ==> Wieviel Sprachen sind definiert ?  
		int i ;
		// Languages are read as Sprache0, Sprache1, ... up to at most 20; the first missing or
		// shorter than five character entry ends the list, so a gap hides all later entries.
		for (i=0;i<20;i++)
		{
			String sprache = adp.getProperty(spracheStr+i) ;
			if (sprache == null || sprache.length() < 5)
			{
				break ;
			}
			Bst.cTx.log(5,"Sprache " + i + "=" + sprache) ;
		}
		int sAnz = i ;
		
		if (sAnz > 0)
		{
			// Format je Sprache: ll_LL (Sprache und Land)
			Bst.sprachSupport = new java.util.Locale[i] ;
			for (i=0;i<sAnz;i++)
			{
				String sprache = adp.getProperty(spracheStr+i) ;
				// Each entry must start with the form ll_LL: "de_DE" gives language "de"
				// (characters 0 and 1) and country "DE" (characters 3 and 4); the separator at
				// index 2 is not checked, and extra characters are ignored.
				String lang = sprache.substring(0,2) ;
				String land = sprache.substring(3,5) ;
				Bst.sprachSupport[i] = new java.util.Locale(lang,land) ;				
			}
		}
		else
		{
			//==> keine Sprache definiert: es wird de_DE genommen
			Bst.sprachSupport = new java.util.Locale[1] ;
			Bst.sprachSupport[0] = new Locale("de","DE") ;
		}
	}

}
