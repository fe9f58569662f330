/*
 * Holds one row of tbl_systematik in six fields, filled positionally from a ResultSet by leseDaten
 * and written back only by insertDB, since updateDB always throws. Each setter flags the inherited
 * geaendert marker, and deleteAll clears the whole table. leseMaps turns the list returned by
 * Bst.cTx.getSystematikArrayList() into two lookup maps, one keyed by number and one keyed by the
 * display name.
 */
package renvotor.katalog;

import renvotor.Bst;
import renvotor.tools.RenvotorException;
import renvotor.tools.db.RenvotorDB;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Systematik
 */
public class Systematik extends renvotor.tools.db.RenvotorDBTable 
{
	private int systematikNr ;
	private int systematikStufe ;
	private String systematikKennung ;
	private String systematikBezeichnung ;
	private String systematikName ;
	private int systematikAnzWerke ;

	/**
	 * Table name used by getTabName, and so by insertDB and deleteAll.
	 */
	private static String tabName = "tbl_systematik" ;
	private static final String tabPfx = " bs" ;

	private static final String tSystematikNr = "t_systematik_nr" ;
	private static final String tSystematikStufe = "t_systematik_stufe" ;
	private static final String tSystematikKennung = "t_systematik_kennung" ;
	private static final String tSystematikBezeichnung = "t_systematik_bezeichnung" ;
	private static final String tSystematikName = "t_systematik_name" ;
	private static final String tSystematikAnzWerke = "t_systematik_anz_werke" ;
	
	/**
	 * Column order here must match the setXxx parameter order in insertDB and the positional reads
	 * in leseDaten.
	 */
	private static String[] systematikSpalten = 
	    {tSystematikNr, tSystematikStufe, tSystematikKennung
	     ,tSystematikBezeichnung, tSystematikName, tSystematikAnzWerke
	     } ;
	
	
	public Systematik()
	{
		
	}

	public Systematik(java.sql.ResultSet rs) throws Exception 
	{
		leseDaten(rs) ;
	}

	/**
	 * Reads columns 1 to 6 in field order, marks the object as read and returns the next unused
	 * index, which is always 7.
	 */
	private int leseDaten(java.sql.ResultSet rs) throws Exception
	{
		int i = 1 ;
		gelesen = true ;
		systematikNr = rs.getInt(i++) ;
		systematikStufe = rs.getInt(i++) ;
		systematikKennung = rs.getString(i++) ;
		systematikBezeichnung = rs.getString(i++) ;
		systematikName = rs.getString(i++) ;
		systematikAnzWerke = rs.getInt(i++) ;
		
		return i ;
	}
	
	/**
	 * liest die Systematik und erzeugt zwei TreeMaps zur Verwendung in Combo-Feldern
	 * beim 1. Index ist die Nummer der Systematik Key
	 * beim 2. Index ist der Name der Systematik (mit Anzahl Werke und Nummer) Key
	 * @return zwei TreeMaps
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static TreeMap[] leseMaps() throws Exception
	{
        TreeMap lMapKey = new TreeMap() ;
       	TreeMap lMapName = new TreeMap() ;
        // Both maps start with a -1 entry. Its leading space makes the label sort before names
        // that start with a letter or digit.
        lMapKey.put(-1," Alle Kategorien") ;
    	lMapName.put(" Alle Kategorien",-1) ;

		ArrayList lListe = Bst.cTx.getSystematikArrayList() ;
    	for (int i=0;i<lListe.size();i++)
    	{
    		Systematik lSys = (Systematik)lListe.get(i) ;
    		// The number is boxed to Integer so its keys compare with the boxed -1 sentinel in
    		// lMapKey.
    		Integer lSystematikNr = lSys.getSystematikNr() ;
    		
    		String lName = lSys.getSystematikName() ;
    		
			int lAnzWerke = lSys.getSystematikAnzWerke() ;
			String lAnzWerkeStr = null ;
			// A count of 12 gives " (12 Werke)". Zero or a negative count gives " ()".
			if (lAnzWerke > 0) lAnzWerkeStr = " (" + lAnzWerke + " Werke)" ;
			else lAnzWerkeStr = " ()" ;
			lName += lAnzWerkeStr ;

			
    		// An entry with a repeated number overwrites the earlier one under that key.
    		lMapKey.put(lSystematikNr,lName) ;
    		// The number is appended so that entries with equal name and count stay distinct keys.
    		// For example, "Romane (12 Werke)(7)" maps to 7.
    		lMapName.put(lName + "(" +lSys.getSystematikNr() + ")",lSystematikNr) ;
    	}
    	TreeMap[] lMap = new TreeMap[2] ;
    	lMap[0] = lMapKey ;
    	lMap[1] = lMapName ;
    	
       	return lMap ;
	}	
	
	
	public static String getTabName() throws Exception
	{
		return tabName ;
	}
	
	protected void insertDB() throws Exception 
	{
        String lSql01 = "insert "
		 + " into " + getTabName() 
		 + " (" + getSpaltennamen(systematikSpalten,"") 
		 + ") values (" + getInsertParams(systematikSpalten) 
		 + ")" ;

        java.sql.PreparedStatement pSt01 =
           RenvotorDB.prepareStatement(lSql01) ;

        // Parameters are bound in the same order as systematikSpalten, which produced the column
        // list.
        int i = 1 ;
        pSt01.setInt(i++,systematikNr) ;
        pSt01.setInt(i++,systematikStufe) ;
        pSt01.setString(i++,systematikKennung) ;
        pSt01.setString(i++,systematikBezeichnung) ;
        pSt01.setString(i++,systematikName) ;
        pSt01.setInt(i++,systematikAnzWerke) ;

        pSt01.executeUpdate() ;
        pSt01.close() ;

	}

	/**
	 * ein Update der Systematik wird nicht unterstuetzt
	 * @throws RenvotorException immer
	 */
	protected void updateDB() throws Exception
	{
		throw new RenvotorException("kein Update") ;
	}
	
	protected void deleteDB() throws Exception 
	{
		super.deleteDB() ;
	}
	
	/**
	 * loescht alle Systematiken
	 * @throws Exception
	 */
	public static void deleteAll() throws Exception
	{
		// There is no where clause, so every row of the table is removed.
		String lDelete = "delete from " + getTabName() ;
		Bst.log(5,"sql: " +lDelete) ;
        java.sql.PreparedStatement pSt01 =
           RenvotorDB.prepareStatement(lDelete) ;
        
        pSt01.executeUpdate() ;
        pSt01.close() ;
	}	
	
	public int getSystematikNr()
	{
		return systematikNr ;
	}

	public void setSystematikNr(int nr)
	{
		systematikNr = nr ;
		// Every setter sets the inherited geaendert flag after storing the value.
		geaendert = true ;
	}
	
	public int getSystematikStufe()
	{
		return systematikStufe ;
	}

	public void setSystematikStufe(int stufe)
	{
		systematikStufe = stufe ;
		geaendert = true ;
	}

	public String getSystematikKennung()
	{
		return systematikKennung ;
	}

	public void setSystematikKennung(String kennung)
	{
		systematikKennung = kennung ;
		geaendert = true ;
	}

	public String getSystematikBezeichnung()
	{
		return systematikBezeichnung ;
	}

	public void setSystematikBezeichnung(String bezeichnung)
	{
		systematikBezeichnung = bezeichnung ;
		geaendert = true ;
	}

	public String getSystematikName()
	{
		return systematikName ;
	}

	public void setSystematikName(String name)
	{
		systematikName = name ;
		geaendert = true ;
	}
	
	public int getSystematikAnzWerke()
	{
		return systematikAnzWerke ;
	}

	public void setSystematikAnzWerke(int anzWerke)
	{
		systematikAnzWerke = anzWerke ;
		geaendert = true ;
	}

}
