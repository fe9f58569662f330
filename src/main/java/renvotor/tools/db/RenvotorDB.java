/*
 * Manages the embedded Derby database shared through Bst.conn: connecting, creating the schema of
 * a new database, upgrading older schemas step by step, and thin wrappers for statements,
 * transactions, sequences and shutdown. initDB first tries to open an existing database and only
 * creates the tables when that fails. The connection runs with auto-commit off, so schema changes
 * and writes made through these helpers stay pending until commit is called. Statements handed out
 * by the wrappers are returned open.
 */
package renvotor.tools.db;

import renvotor.Bst;
import renvotor.katalog.Nutzer;
import renvotor.katalog.Profil;
import renvotor.katalog.ProfilBestellung;
import renvotor.tools.RenvotorException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Datenbank Methoden
 **/
public class RenvotorDB {



	/**
	 * Datenbank initialisieren: Tabellen anlegen. 
	 *
	 **/	
	public static void initDB() throws Exception 
	{
		// Set only when opening with create=false succeeds; any SQLException on that attempt is
		// taken to mean that no database exists yet.
		boolean lDBExists = false;

		try 
		{
			Bst.conn = connect(Bst.dbUserName, Bst.dbPass, Bst.dbFile, true);
			Bst.log(3, "DB existiert");
            lDBExists = true;
		} 
		catch (SQLException e) 
		{
			;
		}
		if (!lDBExists) 
		{
			// create=true makes Derby create the database; the new tables are then committed
			// together, since auto-commit is off.
			Bst.conn = connect(Bst.dbUserName, Bst.dbPass, Bst.dbFile, false);
			Bst.log(3, "Neue DB");
			initNutzer();
	        initLib();
			commit();
		}
	}
	
	/**
	 * Creates tbl_nutzer and stores a Nutzer with number 1 right after it, before the profile,
	 * profile order and systematics tables are created.
	 */
	private static void initNutzer() throws Exception
	{
        String lSql01 =
        	" create table tbl_nutzer(t_nutz_id int not null" +
        	", t_nutz_nr int" +
        	", t_nutz_logintyp_nr int" +
        	", t_nutz_anmelden int" +
        	", t_nutz_punktschrift_mitarbeiter int" +
        	", t_nutz_standort_geladen int" +
        	", t_nutz_anrede varchar(100)" +
        	", t_nutz_vorname varchar(100)" +
        	", t_nutz_nachname varchar(100)" +
        	", t_nutz_geburtsdatum date" +
        	", t_nutz_adr_1 varchar(50) " +
        	", t_nutz_adr_2 varchar(50) " +
        	", t_nutz_adr_3 varchar(50) " +
        	", t_nutz_adr_4 varchar(50)" +
        	", t_nutz_email varchar(100)" +
        	", t_nutz_passwort varchar(100)" +
        	", t_nutz_last_online_datum timestamp" +
        	", t_rest_url varchar(100)" +
        	", t_download_url varchar(100)" +
        	", constraint pk_tbl_nutzer primary key (t_nutz_id))";
        Bst.cTx.log(5,lSql01 );

        Statement stmt = Bst.conn.createStatement ();
        stmt.execute(lSql01);
        stmt.close();

		Nutzer lN = new Nutzer(1);
		lN.speichernDB();

        lSql01 =
        	" create table tbl_profil(t_typ_werk_nr int not null" +
			", t_profli_nr int not null" +
			", t_profli_name varchar(100)" +
			", t_profli_bedarf int" +
			", t_profli_bedarf_offen int" +
			", t_profli_versandart varchar(100)" +
			", t_anz_ausleihen int" +
			", t_anz_bestellungen int" +
			", constraint pk_tbl_profil primary key (t_typ_werk_nr, t_profli_nr))";
        Bst.cTx.log(5,lSql01 );

        stmt = Bst.conn.createStatement ();
        stmt.execute(lSql01);
        stmt.close();

		createProfilBestellung();
		createSystematik();
		

	}

	/**
	 * tbl_lib is keyed by t_lib_typ_werk_nr alone, so each such number has at most one row.
	 */
	private static void initLib() throws Exception
	{
        String lSql01 =
        	" create table tbl_lib(t_lib_typ_werk_nr int not null" +
        	", t_lib_geladen int" +
        	", t_lib_name varchar(250)" +
        	", t_lib_kurz_id varchar(20)" +
        	", t_lib_kurz_name varchar(10)" +
        	", t_lib_adr_1 varchar(50)" +
        	", t_lib_adr_2 varchar(50)" +
        	", t_lib_email varchar(100)" +
        	", t_lib_mailhost varchar(100)" +
        	", t_lib_mail_user varchar(100)" +
        	", t_lib_mail_user_pw varchar(64)" +
        	", t_lib_katalog_datum date" +
    		", t_lib_katalog_titel varchar(100)" +
        	", t_lib_katalog_url varchar(100)" +
        	", t_lib_katalog_url_datum timestamp" +
        	", t_lib_letzter_nachtrag_datum_von date" +
        	", t_lib_nachtrag_datum date" +
        	", t_lib_nutzungsordnung_url varchar(100)" +
        	", constraint pk_tbl_lib primary key (t_lib_typ_werk_nr))";
        Bst.cTx.log(5,lSql01 );

        Statement stmt = Bst.conn.createStatement ();
        stmt.execute(lSql01);
        stmt.close();
	}
	
	/**
	 * delete Online-Tabellen 
	 */
	public static void deleteOnlineTabellen() throws Exception 
	{
		// This method itself does not call commit; the deletions are done by the two classes' own
		// deleteAll methods.
		Profil.deleteAll();
		ProfilBestellung.deleteAll();
	}
	
	public static void deleteProfile( int pTypWerkNr) throws Exception 
	{
		Profil.deleteAll( pTypWerkNr);
	}

	public static void deleteOnlineBestellung( int pTypWerkNr, int pProfLiNr) throws Exception 
	{
		ProfilBestellung.deleteAll(pTypWerkNr, pProfLiNr);
	}

	/**
	 * Tabelle Systematik anlegen
	 */
	private static void createSystematik() throws Exception 
	{
        String lSql01 =
        	"create table tbl_systematik(t_systematik_nr int not null" +
        	", t_systematik_stufe int" +
        	", t_systematik_name varchar(900)" +
        	", constraint pk_tbl_systematik primary key (t_systematik_nr))";
        	

        Bst.cTx.log(5,lSql01 );

        Statement stmt = Bst.conn.createStatement ();
        stmt.execute(lSql01);
        stmt.close();
	}

	/**
	 * Tabelle Systematik_<kurzname> droppen
	 */
	private static void dropSystematik( String pKurz) throws Exception 
	{
		// The table name is built from pKurz, e.g. "xy" drops tbl_systematik_xy; JDBC cannot bind
		// a table name as a parameter.
		String lSql01 = "drop table tbl_systematik_" + pKurz;
		
		Bst.cTx.log(5, lSql01);
		
		Statement stmt = Bst.conn.createStatement();
		stmt.execute(lSql01);
		stmt.close();
	}
	
	/** 
	 * Tabelle Profil Bestellung anlegen.
	 */
	private static void createProfilBestellung() throws Exception 
	{
        // t_best_nr is unique only together with type number, profile number and catalogue number,
        // as the four-column primary key shows.
        String lSql01 =
        	"create table tbl_profil_bestellung(t_typ_werk_nr int not null" +
        	", t_profli_nr int not null" +
        	", t_katalog_nr int not null" +
        	", t_best_nr int not null" +
        	", t_zeitschrift_nr int" +
        	", t_ausgabe_jahr int" +
        	", t_ausgabe_nr int" +
        	", t_best_datum date not null" +
        	", t_zusatz varchar(50)" +
        	", t_status varchar(50)" +
        	", t_status_nr int not null" +
        	", t_prio_nr int not null" +
        	", t_extra_nr int" +
        	", t_ausleih_datum date" +
        	", t_mahn_datum date" +
        	", t_name1 varchar(100)" +
        	", t_titel varchar(400)" +
        	", t_fam_nr int" +
        	", t_fam_folge_nr int" +
        	", t_spielzeit int" +
        	", t_anz_band int" +
        	
        	", constraint pk_tbl_profil_bestellung primary key (t_typ_werk_nr, t_profli_nr, t_katalog_nr, t_best_nr))";
        	

        Bst.cTx.log(5,lSql01 );

        Statement stmt = Bst.conn.createStatement ();
        stmt.execute(lSql01);
        stmt.close();
	}

	private static void dropProfilBestellung() throws Exception 
	{
		String lSql01 = "drop table tbl_profil_bestellung";
		
		Bst.cTx.log(5, lSql01);
		
		Statement stmt = Bst.conn.createStatement();
		stmt.execute(lSql01);
		stmt.close();
	}
	
	/**
	 * Datenbank schrittweise auf die aktuelle Version bringen
	 */
	public static void updateVersion( Version pVersion) throws Exception 
	{
		// Each case falls through into the next, so a database at version n runs every step from n
		// upward; e.g. version 3 adds t_systematik_kennung and t_systematik_bezeichnung, then
		// t_zeitschrift_typ_nr, and finally stores version 5. Versions 0 and 1 share the first
		// step, which also creates tbl_version.
		int lAktVersionNr = pVersion.getVersionNr();
		
		// Written after the last step; a stored version outside 0 to 4 reaches default and leaves
		// the schema unchanged.
		int lNeueVersion = 5;
		switch( lAktVersionNr)
		{
		case 0:
		case 1:
            String lSql01 =
				" create table tbl_version(t_nr int not null" +
				", t_version_nr int" +
				", t_v_text varchar(64)" +
				", t_v_erfass_datum timestamp not null" +
				", t_v_update_datum timestamp" +
				", constraint pk_tbl_version primary key (t_nr))";
            Bst.cTx.log(5,lSql01 );

            Statement stmt = Bst.conn.createStatement ();
            stmt.execute(lSql01);
            stmt.close();
            // Sets t_systematik_name to varchar(900), the size createSystematik gives a new
            // database.
            lSql01 =
            	" alter table tbl_systematik alter column t_systematik_name set data type varchar(900)";
            Bst.cTx.log(5,lSql01 );

            stmt = Bst.conn.createStatement ();
            stmt.execute(lSql01);
            stmt.close();
		case 2:
            lSql01 =
            	" alter table tbl_systematik add t_systematik_anz_werke int";
            Bst.cTx.log(5,lSql01 );

            stmt = Bst.conn.createStatement ();
            stmt.execute(lSql01);
            stmt.close();
		case 3:
            lSql01 =
            	" alter table tbl_systematik add t_systematik_kennung varchar(50)";
            Bst.cTx.log(5,lSql01 );

            stmt = Bst.conn.createStatement ();
            stmt.execute(lSql01);
            stmt.close();
            lSql01 =
            	" alter table tbl_systematik add t_systematik_bezeichnung varchar(250)";
            Bst.cTx.log(5,lSql01 );

            stmt = Bst.conn.createStatement ();
            stmt.execute(lSql01);
            stmt.close();
		case 4:
            lSql01 =
            	" alter table tbl_profil_bestellung add t_zeitschrift_typ_nr int";
            Bst.cTx.log(5,lSql01 );

            stmt = Bst.conn.createStatement ();
            stmt.execute(lSql01);
            stmt.close();
            // Every version from 0 to 4 falls through to this point, so the new number and
            // timestamp are saved and committed once, after all steps have run; a step that throws
            // stops the method before this.
            pVersion.setVersionNr(lNeueVersion);
    	    Timestamp lJetzt = new Timestamp(System.currentTimeMillis());
            pVersion.setErfassDatum( lJetzt);
            pVersion.speichernDB();
            commit();
			Bst.log(1, "update auf Renvotor-DB V: " + Bst.version.getVersionNr() 
					+ " - " + Bst.getAnzeigeDatumZeitStr( Bst.version.getErfassDatum()));
			break;
		default:
			break;
		}
	}

	/**
	 * Connect to Derby DB
	 * 
	 */
	public static Connection connect(String pKennung, String pPass, String pDBFile, boolean pExists) throws Exception 
	{
		Connection conn = null;

		String lCreate = null;
		
		// pExists true gives create=false, so Derby reports a missing database as an SQLException
		// instead of creating it, which initDB relies on.
		if (pExists) 
		{
			lCreate = "false";
		} else 
		{
			lCreate = "true";
		}
		String lDerbyDriver = "org.apache.derby.jdbc.EmbeddedDriver";
		
		// URL für EmbeddedDriver muss ohne "file:" sein
		String lDBFile = pDBFile;
		// Example: "file:/data/renvotor" becomes "/data/renvotor" and the URL
		// jdbc:derby:/data/renvotor;create=false; a value without a colon is used unchanged.
		int i = pDBFile.indexOf( ':');
		if (i != -1)
			lDBFile = pDBFile.substring(i + 1);
		String lConnURL = "jdbc:derby:" + lDBFile + ";create=" + lCreate;
		Bst.log(5, "connect " + lConnURL);

		// Loading the class registers Derby's embedded driver with DriverManager before the URL is
		// resolved.
		Class.forName(lDerbyDriver);
		conn = DriverManager.getConnection(lConnURL);
		// Auto-commit is off for the shared connection, so every change needs commit or rollback
		// through the methods below.
		conn.setAutoCommit(false);
		return conn;
	}
	
	public static void commit() throws Exception
	{
		Bst.conn.commit();
	}

	public static void rollback() throws Exception
	{
		Bst.conn.rollback();
	}
	
	/**
	 * Logs the SQL at level 5 and prepares it on the shared Bst.conn; the statement is returned
	 * open.
	 */
	public static PreparedStatement prepareStatement(String pSql) throws Exception
	{
		Bst.log(5, "sql: " + pSql);
		return Bst.conn.prepareStatement(pSql);
	}

	public static PreparedStatement prepareStatement(String pSql, int pRSType, int pRSConcur) throws Exception
	{
		Bst.log(5, "sql: " + pSql);
		return Bst.conn.prepareStatement(pSql, pRSType, pRSConcur);
	}

	public static Statement createStatement(int pRSType, int pRSConcur) throws SQLException
	{
		return Bst.conn.createStatement( pRSType, pRSConcur );		
	}
	
	public static Statement createStatement() throws SQLException
	{
		return Bst.conn.createStatement();		
	}
	
	public static int getSequenceNextval(String pSeqName) throws Exception
	{
		int lSeqNr = 0;
		String lSql01 = "select next value for " + pSeqName;
		Bst.cTx.log(3, lSql01);
		Statement stmtSeq = Bst.conn.createStatement ();
		ResultSet rsSeq = stmtSeq.executeQuery (lSql01);
		// A result without any row raises RenvotorException naming the sequence; otherwise the
		// first column of the first row is the new value.
		if( rsSeq.next() )
		{
			lSeqNr = rsSeq.getInt(1);
		} 
		else
		{
			throw new RenvotorException(pSeqName + " nextval??");			
		}
		rsSeq.close();
		stmtSeq.close();
		Bst.cTx.log(5, pSeqName + " = " + lSeqNr);
		return lSeqNr;
	}

	
    public static void shutdown() throws Exception 
    { 
    	boolean lGotSQLExc = false; 
    
        try 
        { 
        	// An empty database name with shutdown=true stops the whole embedded Derby system, and
        	// Derby signals that success by throwing SQLException with state XJ015; only other
        	// states become a RenvotorException, and a call that returns without exception ends
        	// the method silently.
        	DriverManager.getConnection("jdbc:derby:;shutdown=true"); 
     
        } catch (SQLException se) 
        {  
        	if ( se.getSQLState().equals("XJ015") ) 
        	{ 
        		lGotSQLExc = true; 
        	} 
        	if (!lGotSQLExc)
        		throw new RenvotorException("Database did not shut down normally"); 
        } 
    }
	
}
