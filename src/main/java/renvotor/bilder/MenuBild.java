/*
 * MenuBild is the main SWT screen. Logged out, it shows a column of action buttons and
 * quick-search fields. Logged in, it shows either a profile view (profiles table, loans of the
 * selected profile, search fields) or a magazine view, chosen through the field bild. The
 * constructor picks the view and may reread the profile over the REST client, initMaske builds the
 * composites for that view, and the many ...Fkt methods are the actions behind buttons and menu
 * entries. Server calls run on worker threads behind a wait screen and hand results back through
 * StringBuffers or a SuchContext. A download then continues in downloadEinzelnBG on a background
 * thread, which reports through the download flags and status text kept in cTx.
 */
package renvotor.bilder;

import renvotor.RenvotorContext;
import renvotor.RenvotorDownloadClient;
import renvotor.RenvotorRestClient;
import renvotor.Bst;
import renvotor.interfaces.RenvotorBestellungXML;
import renvotor.interfaces.RenvotorFehlerXML;
import renvotor.interfaces.RenvotorResultDownloadXML;
import renvotor.interfaces.RenvotorTransferDateiXML;
import renvotor.katalog.Profil;
import renvotor.katalog.ProfilBestellung;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.SuchContext;
import renvotor.tools.bild.BMaskenFelder;
import renvotor.tools.db.RenvotorDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.ws.rs.ClientErrorException;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Hauptbild von Renvotor
 */
public class MenuBild extends BMaskenFelder {

	/**
	 * View selector read by initMaske, createBild10Schalter, createBild80Suchfelder and
	 * zeigeHilfe. It holds one of the three constants below and is set by the constructor,
	 * zeigeProfilFkt and wechselnZuZeitschriftFkt. Any other value makes initMaske throw a
	 * RenvotorException.
	 */
	private int bild;
	//
	private static final int bildMenu = 1;
	private static final int bildProfil = 2;
	private static final int bildZeitschrift = 4;

	// Profile
	private Table profilTable;
	/**
	 * Filled in createBild30Profile with one column per entry of tabTitelProfil, so its length
	 * follows that title array.
	 */
	private TableColumn[] profilTableColumns;
	/**
	 * Header order must match the String[] returned by Profil.getItem, because each profile row is
	 * filled with a single setText(String[]) call.
	 */
	private final String[] tabTitelProfil = { "Typ", "Name", "Bedarf",
			"Bedarf offen", "#Ausgeliehen", "#Bestellungen" };
	// Buttons
	private Button buttonDownload;
	/**
	 * The loan-action buttons are shared by both table views. createBild40Ausleihe creates them
	 * only when cTx.istMitDaisyDownload() is true, while createBild50Zeitschrift always creates
	 * them, reusing buttonDownload and buttonDaisyOnlineZurueck for the magazine download and
	 * return actions.
	 */
	private Button buttonDaisyOnlineZurueck;
	private Button buttonDaisyPlayBuch;
	private Button buttonDaisyOnlineExplorer;

	// Ausleihen von einem Profil
	private ArrayList ausleihListe;
	/**
	 * Group around the loan table. Its text carries the count title built in zeigeProfilAusleihen,
	 * for example "3 Ausleihen".
	 */
	private Group groupAusleihTable;
	/**
	 * The same count title is also returned by the loan table's accessible listener, so assistive
	 * technology hears the current count.
	 */
	private String ausleihTableStr;
	/**
	 * Row i of this table shows entry i of ausleihListe. downloadFkt, daisyOnlineZurueckFkt,
	 * daisyOnlineExplorerFkt and daisyPlayBuchFkt all map the selection index straight into that
	 * list.
	 */
	private Table ausleihTable;
	private TableColumn[] ausleihTableColumns;
	private final String[] tabTitelAusleihe = { "Name", "Titel", "Familie",
			"Status", "Nr.", "Prio", "Bestellt", "Ausleihe" };

	// Zeitschriften
	private ArrayList zeitschriftListe;
	/**
	 * Group around the magazine table, titled by zeigeZeitschriften with the issue count;
	 * zeitschriftTableStr holds the same title for the accessible listener.
	 */
	private Group groupZeitschriftTable;
	private String zeitschriftTableStr;
	/**
	 * Row i shows entry i of zeitschriftListe, and the magazine actions rely on that order when
	 * they turn a selection index into a ProfilBestellung.
	 */
	private Table zeitschriftTable;
	private TableColumn[] zeitschriftTableColumns;
	private final String[] tabTitelZeitschrift = { "Titel", "Ausgabe",
			"Verfügbar seit", "Verfügbar bis", "Bemerkung" };

	/**
	 * Menu entry codes handed unchanged to createMenuSet in createMaske and to createMaskenMenuBar
	 * at the end of initMaske. The second and third rows are empty.
	 */
	private int[][] menuTab =  {
		{
			BMenues.mDownloadInfo, BMenues.mAktualisieren, BMenues.mEnde, BMenues.mFensterMaximiert,
			BMenues.mZeigeEndeMeldung, BMenues.mZeigeAlleMeldungen, BMenues.mLoginDatenLoeschen,
			BMenues.mGrosseSchrift, BMenues.mFarbenVerwendet,
			BMenues.mMeineDaten, BMenues.mAktuelles, BMenues.mNeuesInRenvoTor, BMenues.mToolbarTrenner
		},
		{ },
		{ },
		{
			BMenues.mAbbrechen, BMenues.mWechselnZuDaisy, BMenues.mWechselnZuBraille,
			BMenues.mWechselnZuFilm, BMenues.mWechselnZuZeitschrift, BMenues.mWechselnZuGD,
			BMenues.mDownload, BMenues.mOnlineRueckgabe, BMenues.mDownloadZeitschrift,
			BMenues.mZeitschriftZurueck, BMenues.mOnlineExplorerStarten, BMenues.mDaisyPlayBuch,
			BMenues.mZeigeBestListe, BMenues.mZeigeBestListeName, BMenues.mStandardBestListe,
			BMenues.mLogin, BMenues.mLoginMail, BMenues.mLogout, BMenues.mChangePassword,
			BMenues.mRegistrieren,
			BMenues.mSchnellSuche, BMenues.mSchnellFindenAlles, BMenues.mSchnellFindenTitel,
			BMenues.mSchnellFindenName, BMenues.mErweiterteSuche, BMenues.mErweiterteSucheZuletzt,
			BMenues.mSucheNeueWerke, BMenues.mSchnellFindenZimt
		}
	};

	/**
	 * Chooses the initial view. A logged-in user gets the magazine view when the current work type
	 * is the magazine type, otherwise the profile view. A logged-out user gets the plain menu.
	 */
	public MenuBild(String pTitel)
		throws Exception {

		super(pTitel);
		if(cTx.istAngemeldet())
		{
			if(cTx.getAktTypWerkNr() == Bst.typWerkNrZeitschrift)
				bild = bildZeitschrift;
			else
				bild = bildProfil; // 2
			// The refresh flag is cleared before the read. The profile is therefore read at most
			// once per setting of the flag, whether the read succeeds or not; the wechselnZu...Fkt
			// methods set it again.
			if(cTx.getProfLiAktualisieren())
			{
				cTx.setProfLiAktualisieren(false);
				int lStatus = Bst.restClient.leseProfil();
				// Any status other than statusOK logs the user out locally. status408 gets the
				// timeout text, and every other status is shown as a connection error with its
				// number. bild keeps the profile or magazine value chosen above.
				if(lStatus != RenvotorRestClient.statusOK)
				{
					if(lStatus == RenvotorRestClient.status408)
					{
						cTx.setAngemeldet(false);
						meldung("Zeitablauf - bitte neu anmelden (login)");
					}
					else
					{
						cTx.setAngemeldet(false);
						meldung("Verbindungsfehler: " + lStatus);
					}
				}
			}
		}
		else
			bild = bildMenu;
	}

	/**
	 * The menu set must exist before initMaske runs, since initMaske finishes with
	 * createMaskenMenuBar on the same menuTab.
	 */
	public void createMaske()
		throws Exception
	{
		menuSet = createMenuSet(menuTab, null);
		initMaske("");
	}	
	
	/**
	 * Aktualisiert den Inhalt des aktuellen Bildes
	 */
	protected void initMaskeUpdate(int pModus, String pMsg)
		throws Exception
	{
		// Rebuilds the current view in place rather than through a new MenuBild. The window title
		// is reset first, so a switch to the magazine type also shows the new type's title.
		cTx.shellToAltShell();
		modus = pModus;
		cTx.aktShell.setText(cTx.createMaskenTitel(Bst.bMenuBildMaske)); // Titel zum Werktyp (Wechsel zu Zeitschrift)
		// The profile is reread on every refresh of the profile or magazine view, not only when
		// the refresh flag is set. A failed read logs the user out, but the rebuild below still
		// uses the current bild.
		if(cTx.istAngemeldet() && (bild==bildProfil || bild==bildZeitschrift))
		{
			int lStatus = Bst.restClient.leseProfil();
			if(lStatus != RenvotorRestClient.statusOK)
			{
				if(lStatus == RenvotorRestClient.status408)
				{
					cTx.setAngemeldet(false);
					meldung("Zeitablauf - bitte neu anmelden (login)");
				}
				else
				{
					cTx.setAngemeldet(false);
					meldung("Verbindungsfehler: " + lStatus);
				}
			}
		}
		initMaske(pMsg);
	}

	
	/**
	 * Erzeugt eine Oberfläche in pParent
	 * @throws Exception 
	 */
	@Override
	protected void initMaske(Composite pParent, String pMsg)
		throws Exception
	{
		// Builds the whole screen for the current bild on a FormLayout. Each block is attached
		// below the previous one through lCLast, and the status block lC90 is attached to the
		// bottom edge.
		FormLayout lFL = new FormLayout();
		pParent.setLayout(lFL);
		Control lCLast = null;

		// When a new program version is flagged, the jar is fetched and the database and
		// connection are closed. The method returns before any widget is created, so the screen
		// stays empty.
		if(cTx.getNeueVersionLaden() == true)
		{
			downloadRenvotorJar();
			meldung("Eine neue Programmversion wurde übernommen. "
					+"Renvotor wird beendet und wieder gestartet.");
			RenvotorDB.shutdown();
			Bst.conn.close();
			Bst.log(3, "DB-Connection geschlossen");
			cTx.speicherbelegung();
			return;
		}
			
		// evtl.10 Schalterleiste
		Composite lC80 = null;
		// Every case creates the button bar lC10 and the status block lC90. The cases differ in
		// what lies between: optional search fields for the menu, profiles plus loans plus search
		// fields for the profile view, and the magazine block for the magazine view.
		switch(bild)
		{
		case bildMenu:
			Composite lC10 = createBild10Schalter(pParent);
			// The search group is created only when cTx.getAnzLibs() is above zero; otherwise lC80
			// stays null and the layout below skips it.
			if(cTx.getAnzLibs() > 0)
				lC80 = createBild80Suchfelder(pParent);

			// Composite lC90a zum sauberen Einsortieren von lC90 
			Composite lC90a = new Composite(pParent, SWT.NONE);
			RowLayout RL = new RowLayout (SWT.HORIZONTAL);
			lC90a.setLayout(RL);
			Composite lC90 = createBild90Status(pParent);
			
			
			// The button bar hangs 10 pixels below the top; the search group, when present,
			// follows 20 pixels below it.
			configureLayout(lC10, new FormAttachment(0,0),
					       new FormAttachment(0,10), null, null);	
			lCLast = lC10;
			if(cTx.getAnzLibs() > 0){
				configureLayout(lC80, new FormAttachment(0,0),
	                            new FormAttachment(lCLast,20), 
	                            new FormAttachment(100,0), null);
				lCLast = lC80;
			}
			// The empty filler lC90a spans from the last block down to the status block and takes
			// up the free height between them.
			configureLayout(lC90a, null, new FormAttachment(lCLast,0), 
					null, new FormAttachment(lC90,0));
				lCLast = lC90a;

			// The status block is pinned to the bottom and right edges. The extra value 600 is
			// passed through to the inherited configureLayout.
			configureLayout(lC90, new FormAttachment(0,0),               
					null, new FormAttachment(100,0), 
					new FormAttachment(100,0), 600);
			break;
		
		// Creation order matters: createBild40Ausleihe loads the loans of the row selected in
		// profilTable, so createBild30Profile must run first.
		case bildProfil:
			lC10 = createBild10Schalter(pParent);
			Composite lC30 = createBild30Profile(pParent);
			Composite lC40 = createBild40Ausleihe(pParent);
			if(cTx.getAnzLibs() > 0)
				lC80 = createBild80Suchfelder(pParent);
			lC90 = createBild90Status(pParent);
	
			configureLayout(lC10, new FormAttachment(0),
					       new FormAttachment(0,10), null, null);	
			lCLast = lC10;
			configureLayout(lC30, new FormAttachment(0,0), 
					new FormAttachment(lCLast,5), new FormAttachment(100,0), null);
				lCLast = lC30;
			configureLayout(lC40, new FormAttachment(0,0), 
					new FormAttachment(lCLast,5), new FormAttachment(100,0), null);
				lCLast = lC40;
			// The search group takes the space between the loans block and the status block,
			// keeping 10 pixels above the status block.
			configureLayout(lC80, new FormAttachment(0,0),               
								   new FormAttachment(lCLast,5), 
					               new FormAttachment(100,0), 
					               new FormAttachment(lC90,-10));
			   lCLast = lC80;

			configureLayout(lC90, new FormAttachment(0,0),               
								null, new FormAttachment(100,0), 
								new FormAttachment(100,0));
			break;
		// The magazine block stretches from 5 pixels below the button bar down to 10 pixels above
		// the status block.
		case bildZeitschrift:
			lC10 = createBild10Schalter(pParent);
			Composite lC50 = createBild50Zeitschrift(pParent);
			lC90 = createBild90Status(pParent);

			configureLayout(lC10, new FormAttachment(0),
					       new FormAttachment(0,10), null, null);	
			lCLast = lC10;
			configureLayout(lC50, new FormAttachment(0,0), 
					new FormAttachment(lCLast,5), new FormAttachment(100,0), 
					new FormAttachment(lC90,-10));
				lCLast = lC50;
			
			configureLayout(lC90, new FormAttachment(0,0),               
						null, new FormAttachment(100,0), 
						new FormAttachment(100,0));
			break;
		default:
			throw new RenvotorException("Bild: " + bild);
		}

		// ist Verbindung für Rest da?
		if(!cTx.istRestVerbindungOK())
			cTx.testRestVerbindung();
		
		// The connection test runs only when the connection is not already known to be OK. The
		// status line then shows whichever state results.
		if(cTx.istRestVerbindungOK())
			statusText.setText("Online-Verbindung existiert.");
		else
			statusText.setText("Keine Online-Verbindung.");

		// setFocus consumes the focus candidate chosen by the builders above and resets it, so the
		// next build chooses anew.
		setFocus();
		createMaskenMenuBar(menuTab);
	}

	/**
	 * Schalterleiste
	 */
	private Composite createBild10Schalter(Composite pParent)
		throws Exception
	{
		// The bar lays its buttons out horizontally in the profile and magazine views and
		// vertically in the plain menu.
		Composite lC = new Composite(pParent, SWT.NONE);
		if(bild==bildProfil || bild==bildZeitschrift)
			lC.setLayout(new RowLayout (SWT.HORIZONTAL));
		else
			lC.setLayout(new RowLayout (SWT.VERTICAL));
		
		Button lButton = null;
		// Without any library (getAnzLibs() zero), the bar stays empty apart from its packed
		// composite.
		if(cTx.getAnzLibs() > 0)
		{
			if(cTx.istErstmals())
				Bst.log(5, "Test auf Updates");
			// The magazine type gets no search buttons at all. The other types get quick search,
			// extended search, the last extended search when one exists, and new works.
			if(Bst.cTx.getAktTypWerkNr() != Bst.typWerkNrZeitschrift)
			{
				lButton = createActionButton(lC, BMenues.mSchnellSuche);
				String lText = null;
				// The quick-search caption gets a suffix naming the current work type. For
				// example, with the Braille type the caption becomes the original button text plus
				// " Braille online".
				switch(Bst.cTx.getAktTypWerkNr())
				{
				case Bst.typWerkNrDaisy: lText=" Daisy online"; break;
				case Bst.typWerkNrBraille: lText=" Braille online"; break;
				case Bst.typWerkNrFilm: lText=" Hörfilm online"; break;
				case Bst.typWerkNrGD: lText=" Großdruck"; break;
				}
				lButton.setText(lButton.getText()+lText);
				// The first builder that finds focus unset wins. Because this bar is built first,
				// the quick-search button takes the focus in every non-magazine type.
				if(focus == null)
					focus = lButton;
				lButton = createActionButton(lC, BMenues.mErweiterteSuche);
				// Bst.letzterSC is the only condition, so the button appears as soon as any
				// earlier extended search context has been kept.
				if(Bst.letzterSC != null)
					lButton = createActionButton(lC, BMenues.mErweiterteSucheZuletzt);
				lButton = createActionButton(lC, BMenues.mSucheNeueWerke);
			}
			// A switch button appears for each type other than the current one, but only if some
			// library offers it (getLibNrMitTypWerkNr returns something other than -1).
			if(Bst.cTx.getAktTypWerkNr() != Bst.typWerkNrDaisy 
					&& cTx.getLibNrMitTypWerkNr(Bst.typWerkNrDaisy) != -1)
				lButton = createActionButton(lC, BMenues.mWechselnZuDaisy);
			if(Bst.cTx.getAktTypWerkNr() != Bst.typWerkNrBraille
					&& cTx.getLibNrMitTypWerkNr(Bst.typWerkNrBraille) != -1)
				lButton = createActionButton(lC, BMenues.mWechselnZuBraille);
			if(Bst.cTx.getAktTypWerkNr() != Bst.typWerkNrFilm
					&& cTx.getLibNrMitTypWerkNr(Bst.typWerkNrFilm) != -1)
				lButton = createActionButton(lC, BMenues.mWechselnZuFilm);
			// The magazine switch is tied to cTx.hatZeitschrift() and an active login instead of a
			// library lookup, because the magazine view reads user-specific data.
			if(Bst.cTx.getAktTypWerkNr() != Bst.typWerkNrZeitschrift
					&& cTx.hatZeitschrift()
					&& Bst.cTx.istAngemeldet())
				lButton = createActionButton(lC, BMenues.mWechselnZuZeitschrift); 
			if(Bst.cTx.getAktTypWerkNr() != Bst.typWerkNrGD
					&& cTx.getLibNrMitTypWerkNr(Bst.typWerkNrGD) != -1)
				lButton = createActionButton(lC, BMenues.mWechselnZuGD);
			if(Bst.cTx.istAngemeldet())
			{
				createActionButton(lC, BMenues.mLogout);
				// Password change is offered only for the six Bst.Inst codes listed here; the
				// other codes get the logout button alone.
				if(Bst.inst == Bst.Inst.DZB
						|| Bst.inst == Bst.Inst.BLISTA
						|| Bst.inst == Bst.Inst.DKBB
						|| Bst.inst == Bst.Inst.BSVO
						|| Bst.inst == Bst.Inst.WBH
						|| Bst.inst == Bst.Inst.BBH 
						)
					createActionButton(lC, BMenues.mChangePassword);
			}
			else
			{
				// Which login buttons appear depends on the login type. mRegistrieren is always added when
				// logged out.
				switch(cTx.getLoginTyp())
				{
				case beide:
					createActionButton(lC, BMenues.mLogin);
					createActionButton(lC, BMenues.mLoginMail);
					break;
				case alt:
					createActionButton(lC, BMenues.mLogin);
					break;
				case mail:
					createActionButton(lC, BMenues.mLoginMail);
					break;
				}
				createActionButton(lC, BMenues.mRegistrieren);
			}
		}
		
		lC.pack();
		return lC;
	}
	
	/**
	 * Reads the profiles of the current work type, stores them in cTx and shows them in a
	 * single-selection table. Buttons for the order lists sit below the table. The list stored in
	 * cTx is the one selectProfil, zeigeProfilAusleihen and the order-list actions index into.
	 */
	private Composite createBild30Profile(Composite pParent)
		throws Exception
	{
			Composite lC = new Composite(pParent, SWT.NONE);
			FormLayout lFL = new FormLayout();
			lC.setLayout(lFL);
			Control lCLast = null;
			
			cTx.setProfilListe(Profil.leseProfile(cTx.getAktTypWerkNr()));
			ArrayList lProfilListe = cTx.getProfilListe();
			
			int lAnzProfile = lProfilListe.size();
			
			// 1 Profilliste
			String lTitelStr = null;
			// The group title follows the count: zero profiles gives the not-registered text, one
			// gives "1 Profil", three gives "3 Profile".
			if(lAnzProfile == 0)
				lTitelStr = "Für diesen Werktyp sind Sie bei der Bibliothek nicht registriert.";
			else
			if(lAnzProfile == 1)
				lTitelStr = lAnzProfile + " Profil";
			else
				lTitelStr = lAnzProfile + " Profile";
			
			// A final copy is needed because the anonymous accessible listener below can only
			// capture final locals.
			final String lProfilTitelStr = lTitelStr;
			Group lCProfilTable 
				= new Group(lC, SWT.SHADOW_NONE);
			lCProfilTable.setText(lTitelStr);
			if(cTx.getGrosseSchrift())
				lCProfilTable.setFont(Bst.grosserFontLabel);
			
			FormLayout lFLgPT = new FormLayout();
			lCProfilTable.setLayout(lFLgPT);
			
			Group lCProfilGroup 
			= new Group(lCProfilTable, SWT.SHADOW_NONE);
			configureLayout(lCProfilGroup, new FormAttachment(0),
	                   new FormAttachment(0,5), new FormAttachment(100),
	                   new FormAttachment(100));
			GridLayout lGL = new GridLayout();
			lCProfilGroup.setLayout(lGL);
			
			profilTable 
				= createTableSingle(lCProfilGroup, SWT.NORMAL);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.heightHint = 70;
			profilTable.setLayoutData(gridData);
			
			// Accessibility
			Accessible lProfilAccessible = profilTable.getAccessible();
			// The accessible name of the table is answered with the group title, so the profile
			// count is announced together with the table.
			lProfilAccessible.addAccessibleListener(new
					  AccessibleAdapter() {
				 @Override
				 public void getName(AccessibleEvent e) {
					  super.getName(e);
					  e.result = lProfilTitelStr;
				 }
			});
			
			// Widths are fixed: 60 for the type, 220 for the name and 120 for each of the four
			// numeric columns, which are right-aligned.
			int lCol = 0;
			profilTableColumns = new TableColumn[tabTitelProfil.length];
			profilTableColumns[lCol] = createTableColumn(profilTable, SWT.LEFT, tabTitelProfil[lCol], 60);
			lCol++;
			profilTableColumns[lCol] = createTableColumn(profilTable, SWT.LEFT, tabTitelProfil[lCol], 220);
			
			lCol++;
			profilTableColumns[lCol] = createTableColumn(profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120);
			lCol++;
			profilTableColumns[lCol] = createTableColumn(profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120);
			lCol++;
			profilTableColumns[lCol] = createTableColumn(profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120);
			lCol++;
			profilTableColumns[lCol] = createTableColumn(profilTable, SWT.RIGHT, tabTitelProfil[lCol], 120);
			lCol++;

			// The row to preselect is the profile whose type and list number match the current
			// profile list of the current type. If several match, the last one wins; if none
			// match, row 0 is used.
			int lAktProfil = 0;
			for(int i=0; i<lProfilListe.size(); i++)
			{
				Profil lProfil = (Profil)lProfilListe.get(i);
				if(lProfil.getTypWerkNr() == cTx.getAktTypWerkNr()
						&& lProfil.getProfLiNr() == cTx.getAktProfLiNr(cTx.getAktTypWerkNr()))
					lAktProfil = i;
			
				String[] lItem = lProfil.getItem();
				TableItem lTI = createTableItem(profilTable, SWT.NONE);
				lTI.setText(lItem);
			}
			// Sets an initial size; the GridData height hint of 70 governs layout afterwards.
			profilTable.setSize(1200,80);
			
			
			lCProfilGroup.pack();
			lCProfilTable.pack();
			
			// Aktivitäten auf Profilliste behandeln
			profilTable.addKeyListener(new KeyAdapter() {
				// Enter (carriage return) in the table makes the selected profile the current
				// order target, just like a double-click.
				public void keyPressed(KeyEvent e) {
					try {
						if(e.character == '\r')
						{
							// Profil zum aktuellen machen
							selectProfil();
						}
					} catch (Exception kEx) {
						Bst.abbruch(kEx+"" );
					}
				}
			});
			
			// A double-click has the same effect as Enter: the row becomes the current profile
			// list via selectProfil.
			profilTable.addListener(SWT.MouseDoubleClick, new Listener() {
				public void handleEvent(Event event) {
					try {
						// Profil zum aktuellen machen
						selectProfil();
					} catch (Exception e) {
						Bst.abbruch("", e);
					}
				}
			});

			// Every selection change reloads the loan table for the newly selected profile.
			profilTable.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						zeigeProfilAusleihen();
					} catch (Exception e) {
						Bst.abbruch("", e);
					}
				}

			});
			
			// SWT's Table.setSelection does not send a Selection event, so the loans for this
			// preselected row are loaded explicitly in createBild40Ausleihe.
			if(lProfilListe.size() > 0)
			{
				profilTable.setSelection(lAktProfil);
				profilTable.showSelection();
			}
			
			// The three order-list buttons sit side by side with 10 pixels between them. The row
			// is pinned to the bottom and left-aligned with the table group.
			Composite lCButtons = new Composite(lC, SWT.NONE);
			FormLayout lFlButtons = new FormLayout();
			lCButtons.setLayout(lFlButtons);
			Button lZeigeBestListe = createActionButton(lCButtons, BMenues.mZeigeBestListe);
			configureLayout(lZeigeBestListe, new FormAttachment(0),
		                    new FormAttachment(0), null, null);
			Button lZeigeBestListeName = createActionButton(lCButtons, BMenues.mZeigeBestListeName);
			configureLayout(lZeigeBestListeName, new FormAttachment(lZeigeBestListe,10), 
					new FormAttachment(0), null, null);
			Button lStandardBestListe = createActionButton(lCButtons, BMenues.mStandardBestListe);
			configureLayout(lStandardBestListe, new FormAttachment(lZeigeBestListeName,10), 
					new FormAttachment(0), null, null);
			
			configureLayout(lCButtons, 
					new FormAttachment(lCProfilTable,0,SWT.LEFT),
					null, null,
					new FormAttachment(100,0));

			// The table group fills the space from 10 pixels below the top down to 10 pixels above
			// the button row.
			configureLayout(lCProfilTable, new FormAttachment(0,0),               
					new FormAttachment(0,10), new FormAttachment(100,0), 
					new FormAttachment(lCButtons, -10));
			
			lC.pack();
			return lC;
	}

	/**
	 * Menu entry for the standard order list; it uses the same path as Enter or a double-click in
	 * the profile table.
	 */
	public void setStandardBestListeFkt()
	{
		try {
			selectProfil();
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}
	
	/**
	 * Makes the selected profile row the list into which new orders of its work type are entered,
	 * and confirms this with a message.
	 */
	private void selectProfil()
			throws Exception
	{
				int lSel = profilTable.getSelectionIndex();
				if(lSel == -1)
				{
					meldung("Keine Profilauswahl");
					return;
				}
				// The table rows were filled in list order, so the selection index addresses the
				// cached profile list directly.
				Profil lProfil = (Profil)cTx.getProfilListe().get(lSel);
				int lTypWerkNr = lProfil.getTypWerkNr();
				int lProfLiNr = lProfil.getProfLiNr();
				// Profile list number 24 is rejected with a message and leaves the current profile
				// list unchanged.
				if(lProfLiNr == 24)
				{
					meldung("Die Weihnachtsliste kann nicht selektiert werden.");
					return;
				}
				cTx.setAktProfLiNr(lTypWerkNr, lProfLiNr);
				meldung("Bestellungen für " + Bst.typWerkStr[lTypWerkNr] 
							+ " werden in " 
						+ lProfil.getProfLiName() + " eingetragen");
	}
	
	
	/**
	 * Anzeige Ausleihen von einem Profil
	 * mit Buttons
	 */
	private Composite createBild40Ausleihe(Composite pParent)
		throws Exception
	{
		// Builds the loans table for the selected profile, with columns sized to the screen. The
		// buttons under it are created only when Daisy download is enabled. Its selection listener
		// switches those buttons on and off per order status.
		Control lCLast = null;
		
		Composite lC = new Composite(pParent, SWT.NONE);
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);
	
		groupAusleihTable 
			= new Group(lC, SWT.SHADOW_NONE);
		FormLayout lFLgBT = new FormLayout();
		groupAusleihTable.setLayout(lFLgBT);
		
		Group lCAusleihGroup 
			= new Group(groupAusleihTable, SWT.SHADOW_NONE);
		GridLayout lGL = new GridLayout();
		lCAusleihGroup.setLayout(lGL);
		
		ausleihTable 
			= createTableSingle(lCAusleihGroup, SWT.NORMAL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// The table height grows with the screen height. Below 768 it stays at 80; from 768 to 907
		// it is 80 plus the excess, so a height of 800 gives 112; from 908 upward it is 220.
		int lBildschirmHoehe = cTx.display.getBounds().height;
		if(lBildschirmHoehe < 768)
			gridData.heightHint = 80;
		else
		if(lBildschirmHoehe < 908)
			gridData.heightHint = 80+(cTx.display.getBounds().height-768);
		else
			gridData.heightHint = 220;
		gridData.widthHint = 1200;
		ausleihTable.setLayoutData(gridData);

		int lCol = 0;
		ausleihTableColumns = new TableColumn[tabTitelAusleihe.length];
		int[] lBreiteCol;
		// Start widths per column. The normal set sums to 927 and the large-font set to 901; the
		// title column (index 1) absorbs any change on resize.
		if(cTx.getGrosseSchrift())
			lBreiteCol = new int[]{172,227,100,107,65,42, 94,94};
		else
			lBreiteCol = new int[]{180,337,91,80,65,34,70,70};
		int lSumBreiteCol = 0;
		for(int breite : lBreiteCol) lSumBreiteCol+=breite; 
		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.LEFT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;
		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.LEFT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;
		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.LEFT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;
		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.LEFT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;
		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.RIGHT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;

		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.LEFT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;
		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.LEFT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;
		ausleihTableColumns[lCol] = createTableColumn(ausleihTable, SWT.LEFT, tabTitelAusleihe[lCol], lBreiteCol[lCol]);
		lCol++;
		
		// Captured for the resize listener: the width of all columns except the title. For the
		// normal set this is 927 minus 337, which is 590.
		final int lBreiteTitelSpalte = lBreiteCol[1];
		final int lSumBreiteColFinal = lSumBreiteCol;
		// ClientArea erst bei ClientResize verfügbar
		lCAusleihGroup.addControlListener(new ControlAdapter() {
	        // The client area is only known after a resize, so the title column is sized here
	        // rather than at creation.
	        public void controlResized(ControlEvent e) {
	            Rectangle area = lCAusleihGroup.getClientArea();
	        	ScrollBar vBar = ausleihTable.getVerticalBar();
        	    // The usable width is the client width minus the table trim and the vertical
        	    // scrollbar. For example, a usable width of 1000 with the normal widths gives the
        	    // title column 1000 minus 590, which is 410.
        	    int width = area.width - ausleihTable.computeTrim (0,0,0,0).width - vBar.getSize ().x;
	        	ausleihTableColumns[1].setWidth(width - (lSumBreiteColFinal - lBreiteTitelSpalte));
	            ausleihTable.setSize(area.width, area.height);
	        }
	    });
		
		// Auswahl in der Ausleihliste: Schalter freigeben oder sperren
		ausleihTable.addListener(SWT.Selection, new Listener() {
			// Returns early when nothing is selected in either table, leaving the buttons as they
			// are.
			public void handleEvent(Event event) {
				try {
					int i=ausleihTable.getSelectionIndex();
					if(i == -1) return;
					ProfilBestellung lBest = (ProfilBestellung)ausleihListe.get(i);
					int lSel = profilTable.getSelectionIndex();
					if(lSel == -1) return;
					Profil lProfil = (Profil)cTx.getProfilListe().get(lSel);
					int lProfLiNr = lProfil.getProfLiNr();
					// Only the download profile list (Bst.downloadProfLiNr) enables loan actions;
					// in any other list all three buttons are disabled.
					if(lProfLiNr==Bst.downloadProfLiNr){
						// Download is disabled while the order is waiting. Return and explorer are
						// enabled only when the order's status is lent; in every other status both
						// are disabled again.
						if(lBest.getStatusNr() == RenvotorBestellungXML.bestStatusWartet)
						{
							setButtonEnabled(BMenues.mDownload, buttonDownload, false);
							setButtonEnabled(BMenues.mOnlineExplorerStarten, buttonDaisyOnlineExplorer, false);
						} else
						{
							setButtonEnabled(BMenues.mDownload, buttonDownload, true);
							setButtonEnabled(BMenues.mOnlineExplorerStarten, buttonDaisyOnlineExplorer, false);}
						if(lBest.getStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen)
						{
							setButtonEnabled(BMenues.mOnlineRueckgabe, buttonDaisyOnlineZurueck, true);
							setButtonEnabled(BMenues.mOnlineExplorerStarten, buttonDaisyOnlineExplorer, true);
						} else
						{							
							setButtonEnabled(BMenues.mOnlineRueckgabe, buttonDaisyOnlineZurueck, false);
							setButtonEnabled(BMenues.mOnlineExplorerStarten, buttonDaisyOnlineExplorer, false);
						}
					}
					else{
						setButtonEnabled(BMenues.mDownload, buttonDownload, false);
						setButtonEnabled(BMenues.mOnlineRueckgabe, buttonDaisyOnlineZurueck, false);
						setButtonEnabled(BMenues.mOnlineExplorerStarten, buttonDaisyOnlineExplorer, false);
					}
				} catch (Exception e) {
					Bst.abbruch("", e);
				}
			}
		});

		// Fills the loan table for the row preselected in the profile table. Both tables must
		// exist at this point.
		zeigeProfilAusleihen();
		
		// Accessibility
		Accessible lAusleihAccessible = ausleihTable.getAccessible();
		lAusleihAccessible.addAccessibleListener(new
				  AccessibleAdapter() {
			 @Override
			 public void getName(AccessibleEvent e) {
				  super.getName(e);
				  e.result = ausleihTableStr;
			 }
		});
		
		lCAusleihGroup.pack();
		groupAusleihTable.pack();

		
		// liste records the focusable buttons in creation order for the tab list; here that order
		// is explorer, download, return, then play.
		Composite lCButtons = new Composite(lC, SWT.NONE);
		final ArrayList<Control> liste = new ArrayList<Control>();
		FormLayout lFlButtons = new FormLayout();
		lCButtons.setLayout(lFlButtons);
		
		if(cTx.istMitDaisyDownload())
		{
			buttonDaisyOnlineExplorer = createActionButton(lCButtons, BMenues.mOnlineExplorerStarten);
			liste.add(buttonDaisyOnlineExplorer);
			// lCLast is always null at this point, so the explorer button is pinned to the
			// top-left corner.
			if(lCLast == null)
				configureLayout(buttonDaisyOnlineExplorer, new FormAttachment(0),
					       new FormAttachment(0), null, null);
			else
				configureLayout(buttonDaisyOnlineExplorer, new FormAttachment(lCLast,3),
						new FormAttachment(0), null, null);
			lCLast = buttonDaisyOnlineExplorer; 
		}
		
		
		if(cTx.istMitDaisyDownload())
		{
			buttonDownload = createActionButton(lCButtons, BMenues.mDownload);
			buttonDaisyOnlineZurueck = createActionButton(lCButtons, BMenues.mOnlineRueckgabe);
			liste.add(buttonDownload);
			liste.add(buttonDaisyOnlineZurueck);
			// Download sits 40 pixels right of the explorer button. The return button is
			// left-aligned with it and placed 3 pixels from it, and the play button follows 3
			// pixels after download.
			configureLayout(buttonDownload, new FormAttachment(lCLast,40),
		               new FormAttachment(0), null, null);
			lCLast = buttonDownload;
            configureLayout(buttonDaisyOnlineZurueck, new FormAttachment(lCLast,0,SWT.LEFT),
               new FormAttachment(lCLast,3), null, null);
			// The play button exists only when cTx.istDLVerfuegbar() is true; otherwise
			// buttonDaisyPlayBuch keeps its earlier value.
			if(cTx.istDLVerfuegbar())
			{
				buttonDaisyPlayBuch = createActionButton(lCButtons, BMenues.mDaisyPlayBuch);
				liste.add(buttonDaisyPlayBuch);
				configureLayout(buttonDaisyPlayBuch, new FormAttachment(lCLast,3),
	                       new FormAttachment(0), null, null);
				lCLast = buttonDaisyPlayBuch;
			}
		}
		
		// The explicit tab list limits keyboard traversal in the button row to the buttons
		// collected above, in that order.
		Control[] listArr = new Control[liste.size()];
		listArr = liste.toArray(listArr);
		lCButtons.setTabList(listArr);
		
		configureLayout(lCButtons, 
				new FormAttachment(groupAusleihTable,0,SWT.LEFT),
				null, null,
				new FormAttachment(100));

		// The loans group runs from 10 pixels below the top to 10 pixels above the bottom-pinned
		// button row.
		configureLayout(groupAusleihTable, new FormAttachment(0,0),               
						new FormAttachment(0,10), new FormAttachment(100,0), 
						new FormAttachment(lCButtons, -10));
		
		lC.pack();
		return lC;
	}

	/**
	 * Anzeige der Zeitschriften
	 * mit Buttons
	 */
	private Composite createBild50Zeitschrift(Composite pParent)
		throws Exception
	{
		// Builds the magazine table and its action buttons. It follows the same height and width
		// rules as the loans table, but the title column is the first one and all buttons are
		// always created.
		Control lCLast = null;

		Composite lC = new Composite(pParent, SWT.NONE);
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);

		groupZeitschriftTable 
			= new Group(lC, SWT.SHADOW_NONE);
		FormLayout lFLgBT = new FormLayout();
		groupZeitschriftTable.setLayout(lFLgBT);

		Group lCZeitschriftGroup 
			= new Group(groupZeitschriftTable, SWT.SHADOW_NONE);
		configureLayout(lCZeitschriftGroup, new FormAttachment(0),
	                   new FormAttachment(0,5), new FormAttachment(100),
	                   new FormAttachment(100));
		GridLayout lGL = new GridLayout();
		lCZeitschriftGroup.setLayout(lGL);

		zeitschriftTable 
			= createTableSingle(lCZeitschriftGroup, SWT.NORMAL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Same height steps as for the loans table: 80 below 768, 80 plus the excess up to 907,
		// and 220 from 908 upward.
		int lBildschirmHoehe = cTx.display.getBounds().height;
		if(lBildschirmHoehe < 768)
			gridData.heightHint = 80;
		else
		if(lBildschirmHoehe < 908)
			gridData.heightHint = 80+(cTx.display.getBounds().height-768);
		else
			gridData.heightHint = 220;
		zeitschriftTable.setLayoutData(gridData);

		int lCol = 0;
		zeitschriftTableColumns = new TableColumn[tabTitelZeitschrift.length];
		int[] lBreiteCol;
		// The normal widths sum to 760, so the title column is resized to the usable width minus
		// 423. With the large-font widths, which sum to 706, the title gets the usable width minus
		// 479.
		if(cTx.getGrosseSchrift())
			lBreiteCol = new int[]{227,150,115,115,99};
		else
			lBreiteCol = new int[]{337,170,90,90,73};
		int lSumBreiteCol = 0;
		for(int breite : lBreiteCol) lSumBreiteCol+=breite; 
		zeitschriftTableColumns[lCol] = createTableColumn(zeitschriftTable, SWT.LEFT, tabTitelZeitschrift[lCol], lBreiteCol[lCol]);
		lCol++;
		zeitschriftTableColumns[lCol] = createTableColumn(zeitschriftTable, SWT.LEFT, tabTitelZeitschrift[lCol], lBreiteCol[lCol]);
		lCol++;
		zeitschriftTableColumns[lCol] = createTableColumn(zeitschriftTable, SWT.LEFT, tabTitelZeitschrift[lCol], lBreiteCol[lCol]);
		lCol++;
		zeitschriftTableColumns[lCol] = createTableColumn(zeitschriftTable, SWT.LEFT, tabTitelZeitschrift[lCol], lBreiteCol[lCol]);
		lCol++;
		zeitschriftTableColumns[lCol] = createTableColumn(zeitschriftTable, SWT.LEFT, tabTitelZeitschrift[lCol], lBreiteCol[lCol]);
		lCol++;

		final int lBreiteTitelSpalte = lBreiteCol[0];
		final int lSumBreiteColFinal = lSumBreiteCol;
		// ClientArea erst bei ClientResize verfügbar
		lCZeitschriftGroup.addControlListener(new ControlAdapter() {
	        // Like the loans table, the first column takes all leftover width once the client area
	        // is known.
	        public void controlResized(ControlEvent e) {
	            Rectangle area = lCZeitschriftGroup.getClientArea();
	        	ScrollBar vBar = zeitschriftTable.getVerticalBar();
        	    int width = area.width - zeitschriftTable.computeTrim (0,0,0,0).width - vBar.getSize ().x;
	        	zeitschriftTableColumns[0].setWidth(width - (lSumBreiteColFinal - lBreiteTitelSpalte));

	            zeitschriftTable.setSize(area.width, area.height);
	        }
	    });

		// Loads the issues before the buttons are built; the group title reflects the count read
		// here.
		zeigeZeitschriften();

		// Accessibility
		Accessible lZeitschriftAccessible = zeitschriftTable.getAccessible();
		lZeitschriftAccessible.addAccessibleListener(new
				  AccessibleAdapter() {
			 @Override
			 public void getName(AccessibleEvent e) {
				  super.getName(e);
				  e.result = zeitschriftTableStr;
			 }
		});
		
		// Set unconditionally, so in the magazine view the table takes the focus over anything
		// chosen by the button bar.
		focus = zeitschriftTable;
		
		lCZeitschriftGroup.pack();
		groupZeitschriftTable.pack();


		Composite lCButtons = new Composite(lC, SWT.NONE);
		final ArrayList<Control> liste = new ArrayList<Control>();
		FormLayout lFlButtons = new FormLayout();
		lCButtons.setLayout(lFlButtons);

		buttonDaisyOnlineExplorer = createActionButton(lCButtons, BMenues.mOnlineExplorerStarten);
		liste.add(buttonDaisyOnlineExplorer);
		configureLayout(buttonDaisyOnlineExplorer, new FormAttachment(0),
				     new FormAttachment(0), null, null);
		lCLast = buttonDaisyOnlineExplorer; 

		buttonDownload = createActionButton(lCButtons, BMenues.mDownloadZeitschrift);
		buttonDaisyOnlineZurueck = createActionButton(lCButtons, BMenues.mZeitschriftZurueck);
		// The magazine download button is inserted at the front, so tab order is download,
		// explorer, return, then play.
		liste.add(0, buttonDownload);
		liste.add(buttonDaisyOnlineZurueck);
		configureLayout(buttonDownload, new FormAttachment(lCLast,40),
				new FormAttachment(0), null, null);
		lCLast = buttonDownload;
       configureLayout(buttonDaisyOnlineZurueck, new FormAttachment(lCLast,0,SWT.LEFT),
                new FormAttachment(lCLast,3), null, null);
		if(cTx.istDLVerfuegbar())
		{
			buttonDaisyPlayBuch = createActionButton(lCButtons, BMenues.mDaisyPlayBuch);
			liste.add(buttonDaisyPlayBuch);
			configureLayout(buttonDaisyPlayBuch, new FormAttachment(lCLast,3),
	                new FormAttachment(0), null, null);
			lCLast = buttonDaisyPlayBuch;
		}
	
		Control[] listArr = new Control[liste.size()];
		listArr = liste.toArray(listArr);
		lCButtons.setTabList(listArr);

		configureLayout(lCButtons,
				new FormAttachment(groupZeitschriftTable,0,SWT.LEFT),
				null, null,
				new FormAttachment(100));

		configureLayout(groupZeitschriftTable, new FormAttachment(0,0),               
						new FormAttachment(0,10), new FormAttachment(100,0), 
						new FormAttachment(lCButtons, -10));


		lC.pack();
		return lC;
	}

	/**
	 * Builds the search group: a term field with a label, then buttons for quick search over all
	 * fields, titles and names, plus one extra search button for a narrow set of users.
	 */
	private Group createBild80Suchfelder(Composite pParent)
		throws Exception
	{
		Group lC = new Group(pParent, SWT.SHADOW_NONE);
		
		lC.setText(cTx.gS("sSuchwort"));
		if(cTx.getGrosseSchrift())
			lC.setFont(Bst.grosserFontLabel);
		Control lCLast = null;
		
		FormLayout lFL = new FormLayout();
		lC.setLayout(lFL);

		
		Label lSuchbegriffNrLabel = createLabel(lC, SWT.LEFT, cTx.gS("mBegriffNr"));
		configureLayout(lSuchbegriffNrLabel, new FormAttachment(0,0),
		               new FormAttachment(0,10), null, null);
		
		// The same field is read by schnellFinden for every quick-search variant and receives the
		// focus from schnellSucheFkt.
		suchbegriffNrText = createText(lC, SWT.BORDER, "", true);
		Point lSSize=suchbegriffNrText.getSize();
		lSSize.y=300;
		suchbegriffNrText.setSize(lSSize);
		// DefaultSelection fires on Enter in the field and runs the all-fields quick search.
		suchbegriffNrText.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				schnellFindenAllesFkt();				
			}
		});
		
		configureLayout(suchbegriffNrText, new FormAttachment(lSuchbegriffNrLabel,10),
		               new FormAttachment(0,10),
                         new FormAttachment(100,0), null);

		lCLast = suchbegriffNrText;
		// Since the button bar already claims the focus in non-magazine types, this applies only
		// when the profile view is built for another type.
		if(bild == bildProfil && focus == null)
			focus = suchbegriffNrText;
		
		Button lSchnellfindenAlles = createActionButton(lC, BMenues.mSchnellFindenAlles);
		configureLayout(lSchnellfindenAlles, new FormAttachment(0,0),
                new FormAttachment(lCLast,15), null, null);
		Button lSchnellfindenTitel = createActionButton(lC, BMenues.mSchnellFindenTitel);
		configureLayout(lSchnellfindenTitel, new FormAttachment(lSchnellfindenAlles,10),
                new FormAttachment(lCLast,15), null, null);
		Button lSchnellfindenName = createActionButton(lC, BMenues.mSchnellFindenName);
		configureLayout(lSchnellfindenName, new FormAttachment(lSchnellfindenTitel,10),
               new FormAttachment(lCLast,15), null, null);
		// The extra search button appears only for the Daisy and Braille types, the Bst.Inst.NBH
		// code and a logged-in user whose account reports istPunktschriftMitarbeiter().
		switch(Bst.cTx.getAktTypWerkNr())
		{
		case Bst.typWerkNrDaisy:
		case Bst.typWerkNrBraille:
			if(Bst.inst == Bst.Inst.NBH
				&& cTx.istAngemeldet()
				&& cTx.getNutzer().istPunktschriftMitarbeiter())
			{
				Button lSchnellfindenZimt = createActionButton(lC, BMenues.mSchnellFindenZimt);
				configureLayout(lSchnellfindenZimt, new FormAttachment(lSchnellfindenName,10),
	               new FormAttachment(lCLast,15), null, null);
			}
			break;
		}
		return lC;
	}


	/**
	 * Refills the profile table from the list already cached in cTx, without reading profiles
	 * again. Callers that change data refresh that list first, such as the worker in downloadDaisy
	 * and the return actions.
	 */
	public void zeigeProfile(int pTypWerkNr, int pProfLiNr)
		throws Exception
	{
		ArrayList lProfilListe = cTx.getProfilListe();
		
		// 1 Profilliste
		profilTable.removeAll();
	
		int lAktProfil = 0;
		for(int i=0; i<lProfilListe.size(); i++)
		{
			Profil lProfil = (Profil)lProfilListe.get(i);
			if(lProfil.getTypWerkNr() == pTypWerkNr
					&& lProfil.getProfLiNr() ==  pProfLiNr)
				lAktProfil = i;
		
			String[] lItem = lProfil.getItem();
			TableItem lTI = new TableItem(profilTable, SWT.NONE);
			lTI.setText(lItem);
		}
		// If no row matches the type and list number, row 0 is selected. As with any setSelection,
		// no Selection event fires, so callers reload the loans themselves.
		profilTable.setSelection(lAktProfil);
		
	}
	
	/**
	 * Loads and shows the orders of the selected profile and records its index in cTx as the
	 * current profile. This runs on every selection change in the profile table, once during
	 * screen build, and after download or return actions.
	 */
	public void zeigeProfilAusleihen()
	throws Exception
	{
		ArrayList lProfilListe = cTx.getProfilListe();
		// An empty profile list leaves the loan table and its title untouched.
		if(lProfilListe.size() == 0)
			return;
		// Auswahl Profil
		int i = profilTable.getSelectionIndex();
		Profil lProfil = (Profil)lProfilListe.get(i);
		int lTypWerkNr = lProfil.getTypWerkNr();
		// A profile of another work type is refused. The selection jumps back to the index saved
		// by the previous successful call.
		if(lTypWerkNr != cTx.getAktTypWerkNr())
		{
			cTx.meldung("Dieses Profil gehört nicht zum aktuellen Werktyp.");
			profilTable.setSelection(cTx.getAktProfilInd()); // alt
			return;
		}
		cTx.setAktProfilInd(i);
		
		// 1 Ausleiherliste
		ausleihTable.removeAll();
		if(i == -1) 
		{
			ausleihTableStr = "Keine Ausleihen";
			groupAusleihTable.setText(ausleihTableStr);
			return;
		}
		
		int lProfLiNr = lProfil.getProfLiNr();
		// ausleihListe is replaced wholesale, so rows and list entries stay aligned for the loan
		// actions.
		ausleihListe = ProfilBestellung.leseBestellungenInProfLi(lTypWerkNr, lProfLiNr);
		
		int lAnzBest = ausleihListe.size();
		// Title by count: one order gives "1 Ausleihe", zero or several give for example "0
		// Ausleihen" or "4 Ausleihen".
		if(lAnzBest == 1)
			ausleihTableStr = lAnzBest + " Ausleihe";
		else
			ausleihTableStr = lAnzBest + " Ausleihen";
		groupAusleihTable.setText(ausleihTableStr);
		if(cTx.getGrosseSchrift())
			groupAusleihTable.setFont(Bst.grosserFontLabel);

		for(i=0; i<ausleihListe.size(); i++)
		{
			ProfilBestellung lBest = (ProfilBestellung)ausleihListe.get(i);
			String[] lItem = lBest.getItem();
			TableItem lTI = createTableItem(ausleihTable, SWT.NONE);
			lTI.setText(lItem);
		}
	}
	
	/**
	 * Reads the magazine issues for the magazine type and appends them as rows. It does not clear
	 * the table first and is called only while the table is being built.
	 */
	public void zeigeZeitschriften()
			throws Exception
		{
			int lTypWerkNr = Bst.typWerkNrZeitschrift;
			
			// Liste der Zeitschriften
			zeitschriftListe = ProfilBestellung.leseZeitschriften(lTypWerkNr);
			int lAnzZeitschrift = zeitschriftListe.size();
			Bst.log(3, lAnzZeitschrift+" Zeitschriften");
			if(lAnzZeitschrift == 1)
				zeitschriftTableStr = lAnzZeitschrift + " Zeitschrift";
			else
				zeitschriftTableStr = lAnzZeitschrift + " Zeitschriften";
			groupZeitschriftTable.setText(zeitschriftTableStr);
			if(cTx.getGrosseSchrift())
				groupZeitschriftTable.setFont(Bst.grosserFontLabel);

			for(int i=0; i<zeitschriftListe.size(); i++)
			{
				ProfilBestellung lBest = (ProfilBestellung)zeitschriftListe.get(i);
				String[] lItem = lBest.getItemZeitschrift();
				TableItem lTI = createTableItem(zeitschriftTable, SWT.NONE);
				lTI.setText(lItem);
			}
		}
	
	/**
	 * Only moves the focus into the search term field; the search itself starts from one of the
	 * quick-search buttons or Enter.
	 */
	public void schnellSucheFkt()
	{
		try {
			suchbegriffNrText.setFocus();
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
		
	}
	
	/**
	 * Each quick-search variant stores a fresh SuchContext of its kind in Bst.aktSC before
	 * schnellFinden checks the term, so aktSC is replaced even when the field is empty.
	 */
	public void schnellFindenAllesFkt()
	{
		try {
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellAlles);
			schnellFinden(Bst.aktSC);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}
	public void schnellFindenTitelFkt()
	{
		try {
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellTitel);
			schnellFinden(Bst.aktSC);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void schnellFindenNameFkt()
	{
		try {
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellName);
			schnellFinden(Bst.aktSC);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}
	/**
	 * An empty term only shows the missing-term message. Otherwise the term is stored on the
	 * context and the inherited ermittleTrefferRest runs the search.
	 */
	public void schnellFinden(SuchContext pSC)
		throws Exception
	{
		String lSB = suchbegriffNrText.getText();
		if(lSB.length()==0)
		{
			meldung(cTx.gS("mKeinSuchfeld"));
			return;
		}
		pSC.setSuchbegriffNr(lSB);
		ermittleTrefferRest(pSC);
	}
	
	/**
	 * New works are searched without any term, so the term field is not read here.
	 */
	public void sucheNeueWerkeFkt()
	{
		try {
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypNeueWerke);
			ermittleTrefferRest(Bst.aktSC);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	public void schnellFindenZimtFkt()
	{
		try {
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypSchnellZimt);
			schnellFinden(Bst.aktSC);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Switches the work type and throws away the current search. setProfLiAktualisieren(true) is
	 * read and cleared by this class's constructor, so a MenuBild built for the new type reads the
	 * profile once.
	 */
	public void wechselnZuDaisyFkt() 
	{
		try {
			Bst.cTx.setAktTypWerkNr(Bst.typWerkNrDaisy);
			Bst.aktSC = null;
			cTx.setProfLiAktualisieren(true);
			cTx.setSystematikLesen();
			if(cTx.getZeigeAlleMeldungen())
				meldung("Wechsel zu Daisy");
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Same steps as wechselnZuDaisyFkt, for the Braille type.
	 */
	public void wechselnZuBrailleFkt() 
	{
		try {
			Bst.cTx.setAktTypWerkNr(Bst.typWerkNrBraille);
			Bst.aktSC = null;
			cTx.setProfLiAktualisieren(true);
			cTx.setSystematikLesen();
			if(cTx.getZeigeAlleMeldungen())
				meldung("Wechsel zu Braille");
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Same steps as wechselnZuDaisyFkt, for the film type.
	 */
	public void wechselnZuFilmFkt() 
	{
		try {
			Bst.cTx.setAktTypWerkNr(Bst.typWerkNrFilm);
			Bst.aktSC = null;
			cTx.setProfLiAktualisieren(true);
			cTx.setSystematikLesen();
			if(cTx.getZeigeAlleMeldungen())
				meldung("Wechsel zu Film");
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Unlike the other switches, this one stays on the same MenuBild. It sets bild to the magazine
	 * view and rebuilds in place, and initMaskeUpdate rereads the profile.
	 */
	public void wechselnZuZeitschriftFkt() 
	{
		try {
			Bst.cTx.setAktTypWerkNr(Bst.typWerkNrZeitschrift);
			Bst.aktSC = null;
			bild = bildZeitschrift;
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Same steps as wechselnZuDaisyFkt, for the large-print type.
	 */
	public void wechselnZuGDFkt() 
	{
		try {
			Bst.cTx.setAktTypWerkNr(Bst.typWerkNrGD);
			Bst.aktSC = null;
			cTx.setProfLiAktualisieren(true);
			cTx.setSystematikLesen();
			if(cTx.getZeigeAlleMeldungen())
				meldung("Wechsel zu Großdruck");
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Rebuilds the current screen as the profile view; initMaskeUpdate rereads the profile when
	 * logged in.
	 */
	public void zeigeProfilFkt() 
	{
		try {
			bild = bildProfil;
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	
	/**
	 * Button 'Bestellliste anzeigen (unter Profil)' 
	 */
	public void zeigeBestListeFkt() 
	{
		// Shows the order list of the selected profile, sorted by the Bestellung sort function.
		// The search runs on a worker thread, and the results or error are carried back on the
		// SuchContext lSC.
		try {
			int lSel = profilTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung("Keine Profilauswahl");
				return;
			}
			Profil lProfil = (Profil)cTx.getProfilListe().get(lSel);
			int lTypWerkNr = lProfil.getTypWerkNr();
			int lProfLiNr = lProfil.getProfLiNr();
			
			// The context uses the current work type; only the profile list number comes from the
			// selected row.
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypBestListe);
			Bst.aktSC.setSuchSort(Bst.SortFunktion.Bestellung.name());
			final SuchContext lSC = Bst.aktSC;
			lSC.setProfLiNr(lProfLiNr);

			// BusyIndicator.showWhile runs this Runnable on the UI thread with a busy cursor. The
			// Runnable itself only starts a worker thread, so the REST call does not run on the UI
			// thread.
			Runnable lLongJob = new Runnable(){
				@Override
				public void run(){
					Thread lThread = new
						Thread(new Runnable(){ // lauffähiges Objekt
							@Override
							public void run(){ // wird gestartet
								// The error text is reset before the call, so a non-null value
								// afterwards always comes from this search.
								lSC.setFehlermeldung(null);
								try{
									lSC.result = Bst.restClient.sucheWerk(lSC);
								} catch(ClientErrorException cex){
									lSC.setFehlermeldung(cex.getMessage());
								}catch(Exception e){
									lSC.setFehlermeldung(e.getMessage());
								}catch (Throwable t) {
									Bst.abbruch("", t);
								}
								// The worker reports its end through cTx.warteDone() and wakes the
								// display so the UI thread's event loop notices it.
								cTx.warteDone();
								cTx.display.wake();
							}
						});
					lThread.start();
				}
			};
			cTx.zeigeWarteBild(Bst.appliName + " ermittelt Daten");
			BusyIndicator.showWhile(cTx.display, lLongJob);
			cTx.disposeWarteBild();
			// Checked first; if the search failed, lSC.result is not read.
			if(lSC.getFehlermeldung() != null)
			{
				meldung("Fehler: " + lSC.getFehlermeldung());
				return;
			}
			// An empty result only shows the no-hits message; otherwise the hit list screen opens
			// with this context.
			int lAnzTreffer = lSC.result.getAnzTreffer();
			if(lAnzTreffer == 0)
			{
				meldung(cTx.gS("sKeineTreffer"));
				return;
			}

			cTx.zeigeNeuesBild(Bst.trefferMaske, lSC);	
			
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}


	/**
	 * Button 'Bestellliste alphabetisch anzeigen (unter Profil)' 
	 */
	public void zeigeBestListeNameFkt() 
	{
		// Same flow as zeigeBestListeFkt, but the order list is sorted with the name sort
		// function.
		try {
			int lSel = profilTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung("Keine Profilauswahl");
				return;
			}
			Profil lProfil = (Profil)cTx.getProfilListe().get(lSel);
			int lTypWerkNr = lProfil.getTypWerkNr();
			int lProfLiNr = lProfil.getProfLiNr();
			
			Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypBestListe);
			Bst.aktSC.setSuchSort(Bst.SortFunktion.name.name());
			final SuchContext lSC = Bst.aktSC;
			lSC.setProfLiNr(lProfLiNr);
			
			Runnable lLongJob = new Runnable(){
				@Override
				public void run(){
					Thread lThread = new
						Thread(new Runnable(){ // lauffähiges Objekt
							@Override
							public void run(){ // wird gestartet
								lSC.setFehlermeldung(null);
								try{
									lSC.result = Bst.restClient.sucheWerk(lSC);
								} catch(ClientErrorException cex){
									lSC.setFehlermeldung(cex.getMessage());
								}catch(Exception e){
									lSC.setFehlermeldung(e.getMessage());
								}catch (Throwable t) {
									Bst.abbruch("", t);
								}
								cTx.warteDone();
								cTx.display.wake();
							}
						});
					lThread.start();
				}
			};
			cTx.zeigeWarteBild(Bst.appliName + " ermittelt Daten");
			BusyIndicator.showWhile(cTx.display, lLongJob);
			cTx.disposeWarteBild();
			if(lSC.getFehlermeldung() != null)
			{
				meldung("Fehler: " + lSC.getFehlermeldung());
				return;
			}
			int lAnzTreffer = lSC.result.getAnzTreffer();
			if(lAnzTreffer == 0)
			{
				meldung(cTx.gS("sKeineTreffer"));
				return;
			}

			cTx.zeigeNeuesBild(Bst.trefferMaske, lSC);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	
	/**
	 * Cancel simply shows the main menu screen anew.
	 */
	public void abbrechenFkt()
	{
		try {
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}



	/**
	 * The connection is retested only when it is not already marked OK. If the test fails, the
	 * login screen is not opened at all.
	 */
	public void loginFkt() 
	{
		try {
			if(!cTx.istRestVerbindungOK())
			{
				if(!cTx.testRestVerbindung()){
					meldung("Login ist nicht möglich, keine Verbindung zum Server");
					return;
				}
			}
			Bst.log(5, "loginFkt");
			cTx.zeigeNeuesBild(Bst.meineDatenMaske, MeineDatenBild.LOGIN);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Same check as loginFkt, then opens the data screen in its mail login mode.
	 */
	public void loginMailFkt() 
	{
		try {
			if(!cTx.istRestVerbindungOK())
			{
				if(!cTx.testRestVerbindung()){
					meldung("Login ist nicht möglich, keine Verbindung zum Server");
					return;
				}
			}
			Bst.log(5, "loginMailFkt");
			cTx.zeigeNeuesBild(Bst.meineDatenMaske, MeineDatenBild.LOGIN_MAIL);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Same check as loginFkt, then opens the data screen in its password change mode.
	 */
	public void changePWFkt() 
	{
		try {
			if(!cTx.istRestVerbindungOK())
			{
				if(!cTx.testRestVerbindung()){
					meldung("Passwort kann nicht geändert werden, keine Verbindung zum Server");
					return;
				}
			}
			Bst.log(5, "changePWFkt");
			cTx.zeigeNeuesBild(Bst.meineDatenMaske, MeineDatenBild.CHANGE_PW);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Logs out on the server and locally, then deletes the local online tables. While the magazine
	 * type is active, it switches back to the type of the current library, unless
	 * getTypWerkNrFromAktLib returns -1.
	 */
	public void logoutFkt() 
	{
		try {

			Bst.restClient.logout();
			Bst.cTx.setAngemeldet(false);
			cTx.setNutzerNichtAnmelden();
			RenvotorDB.deleteOnlineTabellen();
			if(cTx.getAktTypWerkNr()==Bst.typWerkNrZeitschrift)
			{
				// wechsel auf anderen Werktyp, da ohne Anmeldung nicht
				// alle Werktypen anwählbar
				int lTypWerkNr = cTx.getTypWerkNrFromAktLib();
				if(lTypWerkNr != -1)
					cTx.setAktTypWerkNr(lTypWerkNr);
			}
			meldung("Abgemeldet");
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Five Bst.Inst codes register through a web page opened in the browser and return right after
	 * the hint message. All other codes go through the in-program registration below.
	 */
	public void registrierenFkt() 
	{
		try {
			if(Bst.inst == Bst.Inst.DZB )
			{	
				cTx.startBrowser("https://www.bibliothek-eins.example/anmeldung?r=b");
				meldung("Die Registrierung wird in einem anderen Fenster Angezeigt.\n" +
						"Füllen Sie das formular aus und kehren Sie danach zu diesem Bild zurück.");					
				return;
			}
			if(Bst.inst == Bst.Inst.BLISTA ) {
				cTx.startBrowser("https://katalog.bibliothek-zwei.example/user/anmelden");
				meldung("Die Registrierung wird in einem anderen Fenster Angezeigt.\n" +
						"Füllen Sie das formular aus und kehren Sie danach zu diesem Bild zurück.");					
				return;
			}
			if(Bst.inst == Bst.Inst.BSVO )
			{
				cTx.startBrowser("http://www.bibliothek-drei.example/home/kontakt/anmeldung");
				meldung("Die Registrierung wird in einem anderen Fenster Angezeigt.\n" +
						"Füllen Sie das formular aus und kehren Sie danach zu diesem Bild zurück.");					
				return;
			}
			if(Bst.inst == Bst.Inst.WBH )
			{
				cTx.startBrowser("https://bibliothek-vier.example/neuanmeldung/");
				meldung("Die Registrierung wird in einem anderen Fenster Angezeigt.\n" +
						"Füllen Sie das formular aus und kehren Sie danach zu diesem Bild zurück.");					
				return;
			}
			if(Bst.inst == Bst.Inst.BBH )
			{
				cTx.startBrowser("https://www.bibliothek-fuenf.example/");
				meldung("Die Registrierung wird in einem anderen Fenster Angezeigt.\n" +
						"Füllen Sie das formular aus und kehren Sie danach zu diesem Bild zurück.");					
				return;
			}
			// Unlike loginFkt, the connection is tested unconditionally here.
			if(!cTx.testRestVerbindung()) {
				meldung("Eine Registrierung ist nicht möglich, keine Verbindung zum Server");
				return;
			}

			// Answering yes leads to the login screen instead of registration.
			int lRet = frage("Haben Sie bereits eine Nutzernummer?", "Registrierung");
			if(lRet == SWT.YES){
				loginFkt();
				}
			else
			cTx.zeigeNeuesBild(Bst.meineDatenMaske, MeineDatenBild.REGISTER);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}


	/**
	 * Building the extended SuchContext can take long, as the wait text mentions the systematics,
	 * so it runs on a worker thread. lFehler collects any error message for the UI thread.
	 */
	public void erweiterteSucheFkt()
	{
		try {
			final StringBuffer lFehler = new StringBuffer();
			Runnable lLongJob = new Runnable(){
				@Override
				public void run(){
					Thread lThread = new
						Thread(new Runnable(){ // lauffähiges Objekt
							@Override
							public void run(){ // wird gestartet
								try{
									Bst.aktSC = new SuchContext(cTx.getAktTypWerkNr(), SuchContext.suchtypErweitert);
								} catch(ClientErrorException cex){
									// If the constructor fails, Bst.aktSC still points to the old
									// context, or is null, so the error is kept here.
									lFehler.append(cex.getMessage());
								}catch(Exception e){
									lFehler.append(e.getMessage());
								}catch (Throwable t) {
									Bst.abbruch("", t);
								}
								cTx.warteDone();
								cTx.display.wake();
							}
						});
					lThread.start();
				}
			};
			cTx.zeigeWarteBild(Bst.appliName + " ermittelt Daten" +
					" - Systematik");
			BusyIndicator.showWhile(cTx.display, lLongJob);
			cTx.disposeWarteBild();
			
			// Any error text stops here, and the search screen is not shown.
			if(lFehler.length() > 0)
			{
				meldung("Fehler: " + lFehler);
				return;
			}

			cTx.zeigeNeuesBild(Bst.suchMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}

	}
	
	/**
	 * Reuses the last kept search context as the current one. The button for this action appears
	 * only when Bst.letzterSC is non-null.
	 */
	public void erweiterteSucheZuletztFkt()
	{
		try {
			Bst.aktSC = Bst.letzterSC;
			cTx.zeigeNeuesBild(Bst.suchMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * With login type beide, a stored non-empty password selects the mail login mode of the data
	 * screen; otherwise the default mode is used. Login types alt and mail always open the default
	 * and the mail mode respectively.
	 */
	public void meineDatenFkt()
	{
		try {
			switch(cTx.getLoginTyp())
			{
			case beide:
				String lPasswort = cTx.getNutzer().getPasswort();
				if(lPasswort != null && lPasswort.length() != 0)
					cTx.zeigeNeuesBild(Bst.meineDatenMaske, MeineDatenBild.LOGIN_MAIL); // Mail
				else
					cTx.zeigeNeuesBild(Bst.meineDatenMaske);
				break;
			case alt:
				cTx.zeigeNeuesBild(Bst.meineDatenMaske);
				break;
			case mail:
				cTx.zeigeNeuesBild(Bst.meineDatenMaske, MeineDatenBild.LOGIN_MAIL);
				break;
			}
			

		} catch (Throwable t) {
			Bst.abbruch("", t);
		}

	}
	
	/**
	 * Menu refresh: rebuilds the current view in place, including a fresh profile read when logged
	 * in.
	 */
	public void aktualisierenFkt()
	{
		try {
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}

	}

	public void aktuellesFkt()
	{
		try {
			meldung(Bst.appliName + " Version " + Bst.appliVersion
					+ "\n\nNeuer Schalter: Bestellliste des aktuellen Profils anzeigen, alphabetisch sortiert"
					+ "\nDie Bestelllisten können nun entweder nach Datum sortiert, wie bisher,"
					+ " oder alphabetisch sortiert dargestellt werden."
					);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}

	}

	
	/**
	 * While a background download runs, shows its status text and work label as kept by
	 * downloadEinzelnBG; otherwise a fixed no-download message.
	 */
	public void downloadInfoFkt()
	{
		try {
			if(cTx.istDownloadBGAktiv())
			{
				meldung(""+cTx.getDownloadStatusText()+"\n"+cTx.getDownloadStatusWerk());
				return;
			}
			else
			{
				meldung("Derzeit läuft kein Download");
			}
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}

	}

	/**
	 * Starts the download of the selected loan, with a confirmation question.
	 */
	public void downloadFkt()
	{
		try {
			// Only one background download may run at a time; the flag is set by downloadEinzelnBG
			// and cleared when it ends.
			if(cTx.istDownloadBGAktiv())
			{
				meldung("Diese Funktion ist derzeit nicht zulässig, Ein Download läuft");
				ausleihTable.setFocus();
				return;
			}

			final int lSel = ausleihTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung(cTx.gS("yKeineAuswahl"));
				ausleihTable.setFocus();
				return;
			}
			ProfilBestellung lBest = (ProfilBestellung)ausleihListe.get(lSel);
			// downloadDaisy works on RenvotorBestellungXML, so the table entry is wrapped before
			// the call.
			RenvotorBestellungXML lBestXML = new RenvotorBestellungXML(lBest);
			
			
			downloadDaisy(lBestXML, false, true);


		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Download; wird auch aus der Trefferliste aufgerufen
	 * 
	 * @param pBestXML  RenvotorBestellungXML
	 * @param pVonTrefferBild boolean
	 * @param pMitFrage boolean
	 * @return true erfolgreich 
	 * @throws Exception 
	 */
	public boolean downloadDaisy(RenvotorBestellungXML pBestXML, 
			boolean pVonTrefferBild, boolean pMitFrage)
			throws Exception
	{
			// Lends the work on the server, handles the answer and then starts the background
			// download. It also serves the hit list, where pVonTrefferBild skips every refresh of
			// this screen's tables. It returns false on a no in any question or on an error shown
			// to the user, and true once the background job has been started.
			String lTempOrdnerZusatz = null;
			String lWerkTitel = pBestXML.getTitel();
			String lName = pBestXML.getName1();
			
			// The folder suffix is "_" plus name, ", " and title, trimmed and passed through
			// cTx.replaceFileName. For name "A" and title "B", the raw suffix is "_A, B".
			lTempOrdnerZusatz = "_"+lName+ ", "+lWerkTitel;
			lTempOrdnerZusatz = cTx.replaceFileName(lTempOrdnerZusatz.trim());
			final String lOrdnerZusatz = lTempOrdnerZusatz;
			
			String lMsg;
			Object lArgs[] = {lName, lWerkTitel };
			if(pMitFrage)
			{
				// Orders already lent or in download preparation get the download question; all
				// other statuses get the lending question.
				if(pBestXML.getBestStatusNr() == RenvotorBestellungXML.bestStatusAusgeliehen || pBestXML.getBestStatusNr() == RenvotorBestellungXML.bestStatusDownloadVorbereitung)
					lMsg = MessageFormat.format(cTx.gS("ySollWerkDownload"), lArgs);
				else
					lMsg = MessageFormat.format(cTx.gS("ySollWerkAusleihe"), lArgs);
				final int lRes = frage(lMsg, cTx.gS("dBestellung")); 
				if(lRes != SWT.YES)
					return false;
			}			

			// The work label is set before the lending call, so downloadInfoFkt already shows it
			// during the background download.
			cTx.setDownloadStatusWerk(lName+" - "+lWerkTitel);
					final StringBuffer lMeldung = new StringBuffer();
					final StringBuffer lFehler1 = new StringBuffer();
					final StringBuffer lFehler2 = new StringBuffer();
					Runnable lLongJob = new Runnable(){
						@Override
						public void run(){
							Thread lThread = new
								Thread(new Runnable(){ // lauffähiges Objekt
									@Override
									public void run(){ // wird gestartet
										try{
											cTx.log(3, "Start Download: "+pBestXML.getKatalogNr());
											// ausleiheDaisyWerk answers with a download result, an
											// error object or an Integer status, and the checks
											// below handle each of the three.
											Object lRet = Bst.restClient.ausleiheDaisyWerk
												(pBestXML.getTypWerkNr(), pBestXML.getProfLiNr(),
														pBestXML.getKatalogNr());
											cTx.log(5, "lRet: "+lRet);
											RenvotorResultDownloadXML lResult = null;
											RenvotorFehlerXML lRenvotorFehler = null;
											int lResultKatalogNr = 0;
											int lResultMB = 0;
											int lResultAnzDateien = 0;
											int lStatus = RenvotorRestClient.statusOK;
											// lStatus stays statusOK whenever a download result
											// object arrives; a different status comes only from
											// an error object or an Integer.
											if(lRet instanceof RenvotorResultDownloadXML)
											{
												lResult = (RenvotorResultDownloadXML)lRet;
												cTx.setDownloadResult(lResult);
												lResultKatalogNr = lResult.getKatalogNr();
												lResultMB = lResult.getAnzMB();
												lResultAnzDateien = lResult.getAnzDateien();
											}
											else
											if(lRet instanceof RenvotorFehlerXML)
											{
												lRenvotorFehler = (RenvotorFehlerXML)lRet;
												lStatus = lRenvotorFehler.getStatusNr();
											}
											else
												lStatus = (Integer)lRet;
											// On success, and outside the hit list, the cached
											// profile and order lists are refreshed on the worker
											// thread before the tables are redrawn.
											if(lStatus == RenvotorRestClient.statusOK 
													|| lStatus == RenvotorRestClient.status202)
											{
												if(pVonTrefferBild==false)
												{
													// Profilliste aktualisieren
													cTx.aktualisierenProfilListe(pBestXML.getTypWerkNr());
													cTx.aktualisierenBestListe(pBestXML.getTypWerkNr(), pBestXML.getProfLiNr());
												}
												// Because a result object always leaves lStatus at
												// statusOK, status202 means lResult is null here.
												// The stored result is then cleared, which makes
												// downloadEinzelnBG wait for the lending in its
												// polling loop.
												if(lStatus == RenvotorRestClient.status202)
												{
													cTx.setDownloadResult(lResult);
												}
											}
											else
											switch(lStatus)
											{
											// status400 and other failures go to lFehler1 and keep
											// the screen. status408 logs the user out and goes to
											// lFehler2, which rebuilds the screen. An error
											// object's own text takes precedence over the generic
											// status text.
											case RenvotorRestClient.status400:
												lFehler1.append("Download ist nicht möglich - Status: "+lStatus);
												break;
											case RenvotorRestClient.status408:
												cTx.setAngemeldet(false);
												lFehler2.append("Zeitablauf - bitte neu anmelden (login)");
												break;
											default:
												if(lRenvotorFehler == null)
													lFehler1.append("Download ist nicht möglich - Status: "+lStatus);
												else
													lFehler1.append(lRenvotorFehler.getFehlertext());
												break;
											}
											// This summary line is filled for every answer, but it
											// is never shown afterwards.
											lMeldung.append("download status: "+lStatus
													+ " Nr: "+lResultKatalogNr
													+" / "+lResultAnzDateien+" Dateien "
													+" / "+lResultMB+" MB");
										} catch(Exception e){
											Bst.abbruch("", e);
										} catch (Throwable t) {
											Bst.abbruch("", t);
										}
										cTx.warteDone();
										cTx.display.wake();
									}
								});
							lThread.start();
						}
					};
					cTx.zeigeWarteBild("Die Ausleihe / der Download wird vorbereitet - bitte Geduld");
					BusyIndicator.showWhile(cTx.display, lLongJob);
					cTx.disposeWarteBild();
					
					// On an ordinary error, the hit list simply gets false back. This screen
					// instead redraws profiles and loans from the refreshed cache before returning
					// false.
					if(lFehler1.length() > 0)
					{
						meldung(lFehler1.toString());
					if(pVonTrefferBild)
						return false;
					else{
						zeigeProfile(pBestXML.getTypWerkNr(), pBestXML.getProfLiNr());
						zeigeProfilAusleihen();
						ausleihTable.setFocus();
						return false;
					}
				}
				// After a timeout the screen is rebuilt; since the user is now logged out,
				// initMaskeUpdate does not read the profile.
				if(lFehler2.length() > 0)
				{
					meldung(lFehler2.toString());
					initMaskeUpdate(0, "");
					return false;
				}
				if(pVonTrefferBild==false)
				{
					zeigeProfile(pBestXML.getTypWerkNr(), pBestXML.getProfLiNr());
					zeigeProfilAusleihen();
					ausleihTable.setFocus();
				}
				
				// An existing folder for this catalogue number means the work is already stored;
				// the user must confirm before it is deleted and downloaded again.
				final File lDaisyDir = Bst.getDaisyDir();
					String lOrdnername = Bst.getNr5Stellig(pBestXML.getKatalogNr());
					File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
					if(lWerkDir.exists())
					{
						int lRes = frage("Soll der Download noch einmal durchgeführt werden?"
								+" Das Buch ist bereits auf Ihrem Rechner gespeichert unter:\n"
								+lWerkDir.getAbsolutePath(), cTx.gS("dBestellung"));
						if(lRes != SWT.YES)
							return false;
					}

					// Copied into finals before the folders are deleted, so downloadEinzelnBG
					// receives plain values rather than the XML object.
					final int lTypWerkNr = pBestXML.getTypWerkNr();
					final int lZeitschriftTypNr = pBestXML.getZeitschriftTypNr();
					final int lProfLiNr = pBestXML.getProfLiNr();
					final long lKatalogNr = pBestXML.getKatalogNr();
					final int lBestNr = pBestXML.getBestNr();
					// getDownloadDir is asked again after each deletion, and the loop repeats
					// while it still reports an existing folder. Every folder it finds for this
					// catalogue number is therefore removed before the new download starts.
					do
					{
						if(lWerkDir.exists())
						{
							Bst.log(3, "delete: "+lWerkDir.getPath());
							FileUtils.deleteDirectory(lWerkDir);
						}
						lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
					} while(lWerkDir.exists());
					
					// wird im Hintergrund gemacht
					downloadEinzelnBG(lTypWerkNr, lZeitschriftTypNr, lProfLiNr, lKatalogNr, lBestNr, lDaisyDir, lOrdnerZusatz);
					// Returning true here means only that the background job was started; its
					// outcome shows up later in the download status.
					meldung("Der Download ist im Hintergrund gestartet, \n" +
							"mit Alt+I wird angezeigt, wieviele Dateien bereits heruntergeladen sind.");
		
		return true;
	}
	
	/**
	 * Magazine version of downloadDaisy. It always asks, takes the issue from zeitschriftTable,
	 * builds the folder suffix from title and issue, and does not refresh the cached lists on
	 * success.
	 */
	public void downloadZeitschriftFkt()
	{
		try {
			if(cTx.istDownloadBGAktiv())
			{
				meldung("Diese Funktion ist derzeit nicht zulässig, Ein Download läuft");
				return;
			}
			
			final int lSel = zeitschriftTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung(cTx.gS("yKeineAuswahl"));
				zeitschriftTable.setFocus();
				return;
			}
			final ProfilBestellung lBest = (ProfilBestellung)zeitschriftListe.get(lSel);

			String lTempOrdnerZusatz = null;
			final String lWerkTitel = lBest.getTitel();
			String lAusgabe = null;
			// The issue label is year and number joined by "_" when the year is non-zero,
			// otherwise just the number. Year 0 and number 12 give "12"; year Y and number 3 give
			// "Y_3".
			if(lBest.getAusgabeJahr() != 0)
				lAusgabe = lBest.getAusgabeJahr()+"_"+lBest.getAusgabeNr();
			else
				lAusgabe = lBest.getAusgabeNr()+"";
			
			// The folder suffix becomes "_" plus title plus "_" plus issue before replaceFileName,
			// for example "_T_12".
			lTempOrdnerZusatz = "_"+lWerkTitel+"_"+lAusgabe;
			lTempOrdnerZusatz = cTx.replaceFileName(lTempOrdnerZusatz.trim());
			final String lOrdnerZusatz = lTempOrdnerZusatz;
			
			String lMsg;
			Object lArgs[] = {lAusgabe, lWerkTitel };
			lMsg = MessageFormat.format(cTx.gS("ySollZeitschriftDownload"), lArgs);
			int lRes = frage(lMsg, cTx.gS("dBestellung")); 
			if(lRes != SWT.YES)
			{
				zeitschriftTable.setFocus();
				return;
			}
			
			cTx.setDownloadStatusWerk(lWerkTitel+" - "+lAusgabe);
					final StringBuffer lMeldung = new StringBuffer();
					final StringBuffer lFehler1 = new StringBuffer();
					final StringBuffer lFehler2 = new StringBuffer();
					Runnable lLongJob = new Runnable(){
						@Override
						public void run(){
							Thread lThread = new
								Thread(new Runnable(){ // lauffähiges Objekt
									@Override
									public void run(){ // wird gestartet
										try{
											cTx.log(3, "Start Download: "+lBest.getKatalogNr());
											Object lRet = Bst.restClient.ausleiheDaisyWerk
												(lBest.getTypWerkNr(), lBest.getProfLiNr(),
														lBest.getKatalogNr());
											cTx.log(5, "lRet: "+lRet);
											RenvotorResultDownloadXML lResult = null;
											RenvotorFehlerXML lRenvotorFehler = null;
											int lResultKatalogNr = 0;
											int lResultMB = 0;
											int lResultAnzDateien = 0;
											int lStatus = RenvotorRestClient.statusOK;
											if(lRet instanceof RenvotorResultDownloadXML)
											{
												lResult = (RenvotorResultDownloadXML)lRet;
												cTx.setDownloadResult(lResult);
												lResultKatalogNr = lResult.getKatalogNr();
												lResultMB = lResult.getAnzMB();
												lResultAnzDateien = lResult.getAnzDateien();
											}
											else
											if(lRet instanceof RenvotorFehlerXML)
											{
												lRenvotorFehler = (RenvotorFehlerXML)lRet;
												lStatus = lRenvotorFehler.getStatusNr();
											}
											else
												lStatus = (Integer)lRet;
											// As in downloadDaisy, status202 can only come with a
											// null lResult, so the stored result is cleared and
											// the background job waits for the lending.
											if(lStatus == RenvotorRestClient.status202)
												cTx.setDownloadResult(lResult);
											// Only statuses other than OK and 202 are sorted into
											// error buffers; lFehler1 keeps the screen, and
											// lFehler2 marks a timeout that rebuilds it.
											if(lStatus != RenvotorRestClient.statusOK 
													&& lStatus != RenvotorRestClient.status202)
											switch(lStatus)
											{
											case RenvotorRestClient.status400:
												lFehler1.append("Download ist nicht möglich - Status: "+lStatus);
												break;
											case RenvotorRestClient.status408:
												cTx.setAngemeldet(false);
												lFehler2.append("Zeitablauf - bitte neu anmelden (login)");
												break;
											default:
												if(lRenvotorFehler == null)
													lFehler1.append("Download ist nicht möglich - Status: "+lStatus);
												else
													lFehler1.append(lRenvotorFehler.getFehlertext());
												break;
											}
											lMeldung.append("download status: "+lStatus
													+ " Nr: "+lResultKatalogNr
													+" / "+lResultAnzDateien+" Dateien "
													+" / "+lResultMB+" MB");
										} catch(Exception e){
											Bst.abbruch("", e);
										} catch (Throwable t) {
											Bst.abbruch("", t);
										}
										cTx.warteDone();
										cTx.display.wake();
									}
								});
							lThread.start();
						}
					};
					cTx.zeigeWarteBild("Der Download wird vorbereitet - bitte Geduld");
					BusyIndicator.showWhile(cTx.display, lLongJob);
					cTx.disposeWarteBild();
					
					if(lFehler1.length() > 0)
					{
						meldung(lFehler1.toString());
						zeitschriftTable.setFocus();
						return;
					}
				if(lFehler2.length() > 0)
				{
					meldung(lFehler2.toString());
					initMaskeUpdate(0, "");
					return;
				}
				
				// The same folder check and deletion loop as in downloadDaisy, keyed by the
				// issue's catalogue number.
				zeitschriftTable.setFocus();
				final File lDaisyDir = Bst.getDaisyDir();
				String lOrdnername = Bst.getNr5Stellig(lBest.getKatalogNr());
				File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
									if(lWerkDir.exists())
									{
										lRes = frage("Soll der Download noch einmal durchgeführt werden?"
												+" Das Buch ist bereits auf Ihrem Rechner gespeichert unter:\n"
												+lWerkDir.getAbsolutePath(), cTx.gS("dBestellung"));
										if(lRes != SWT.YES)
											return;
									}
				
									final int lTypWerkNr = lBest.getTypWerkNr();
									final int lZeitschriftTypNr = lBest.getZeitschriftTypNr();
									final int lProfLiNr = lBest.getProfLiNr();
									final long lKatalogNr = lBest.getKatalogNr();
									final int lBestNr = lBest.getBestNr();
									do
									{
										if(lWerkDir.exists())
										{
											Bst.log(3, "delete: "+lWerkDir.getPath());
											FileUtils.deleteDirectory(lWerkDir);
										}
										lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
									} while(lWerkDir.exists());
									
									downloadEinzelnBG(lTypWerkNr, lZeitschriftTypNr, lProfLiNr, lKatalogNr, lBestNr, lDaisyDir, lOrdnerZusatz);
									meldung("Der Download ist im Hintergrund gestartet, \n" +
											"mit Alt+I wird angezeigt, wieviele Dateien bereits heruntergeladen sind.");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Runs the actual file transfer on a new thread and returns at once. The thread first waits
	 * for the lending if no download result is stored, then fetches and unpacks the meta archive
	 * if there is one, then downloads the listed files with retries into a fresh folder. Progress
	 * and the outcome go to the cTx status text and the two background flags.
	 */
	public void downloadEinzelnBG(final int pTypWerkNr, final int pZeitschriftTypNr, final int pProfLiNr, 
			final long pKatalogNr, final int pBestNr, final File pDaisyDir, final String pOrdnerZusatz)
			throws Exception
		{
				cTx.log(5, "downloadEinzeln start");
				// Set on the calling thread before the worker starts, so download, return and end
				// actions see a running download immediately.
				cTx.setDownloadBGAktiv(true);
				final StringBuffer lMeldung = new StringBuffer();
				final StringBuffer lFehler1 = new StringBuffer();
				Runnable lLongJob = new Runnable(){
					@Override
					public void run(){
						RenvotorDownloadClient lDownloadClient = null;
						try{
							cTx.log(3, "download run start");
							if(cTx.getDownloadResult() == null)
							{
								cTx.log(3, "Warte auf Ende Ausleihe");
								cTx.setDownloadStatusText("Die Ausleihe des Werkes wird abgewartet");
								// Without a result from the first lending call, the service is
								// polled up to 70 times at 5-second intervals, so for about 5 min
								// 50 seconds. The loop stops only when a RenvotorResultDownloadXML
								// arrives. Error objects and status codes just lead to the next
								// attempt.
								for(int i=0; i<70; i++)
								{
									Thread.sleep(5000L);
									 Object lRet = Bst.restClient.ausleiheDaisyWerk
										(pTypWerkNr, pProfLiNr, pKatalogNr);
									cTx.log(5, "lRet: "+lRet);
									RenvotorResultDownloadXML lResult = null;
									RenvotorFehlerXML lRenvotorFehler = null;
									int lStatus = RenvotorRestClient.statusOK;
									cTx.log(3, "lStatus w: "+lStatus);
									if(lRet instanceof RenvotorResultDownloadXML)
									{
										lResult = (RenvotorResultDownloadXML)lRet;
										cTx.setDownloadResult(lResult);
										cTx.aktualisierenProfilListe(pTypWerkNr);
										cTx.aktualisierenBestListe(pTypWerkNr, pProfLiNr);
										break;
									} 
								}
							}
							
							// A missing result after polling ends the job: a server log entry, a
							// status text with the catalogue number, and both flags set to
							// finished.
							if(cTx.getDownloadResult() == null)
							{
								cTx.log(3, "Ausleihe/Download nicht möglich!");
								String lLogMsg = "Fehler bei ausleihe von: "+cTx.getNutzer().getNutzNr()+" "
									+ pKatalogNr;
								cTx.infoLogServer(lLogMsg);
								String lMsg = "Fehler bei Ausleihe/Download für Katalog-Nr: "+pKatalogNr;
								lMeldung.append(lMsg);
								cTx.setDownloadStatusText(lMsg);
								cTx.log(3, "downloadBG Ende "+lMsg);
								cTx.setDownloadBGAktiv(false);
								cTx.setDownloadBGBeendet(true);
								return; // Abbruch run
							}
							
							// Ausleihe war erfolgreich
							String lUrlPFX = cTx.getDownloadResult().getUrlPFX();
							Bst.log(5, "UrlPfx: "+lUrlPFX);
							int lSigelNr = cTx.getDownloadResult().getSigelNr();
							Bst.log(5, "UrlPFX: "+lUrlPFX+" SigelNr: "+lSigelNr);
							RenvotorTransferDateiXML[] lDateiArray = cTx.getDownloadResult().getTransferDateien();
							int lAnzDateien = cTx.getDownloadResult().getAnzDateien();
							long lAnzBytes = cTx.getDownloadResult().getAnzBytes();
							// Total size rounded up to whole mebibytes: 1,500,000 bytes become 2,
							// and exactly 1,048,576 bytes stay 1.
							long lMB = (lAnzBytes+1024*1024-1) / (1024*1024);
							long lAnzBytesErledigt = 0;
							String lLogMsg = "Start Download von: "+cTx.getNutzer().getNutzNr()+" "
												+ lSigelNr+"/"+pKatalogNr+" - "+pOrdnerZusatz;
							cTx.infoLogServer(lLogMsg);
							cTx.setDownloadStatusText("Datei 1 von "+lAnzDateien
									+" wird heruntergeladen - 0% erledigt");
							
							// For example, the prefix "a/renvotor/b" yields "a/".
							String lUrl = lUrlPFX;
							// Everything after the first "/renvotor/" in the prefix is cut off,
							// keeping the trailing slash. A prefix without that segment is used as
							// it is.
							int lI = lUrlPFX.indexOf("/renvotor/");
							if(lI != -1)
								lUrl = lUrlPFX.substring(0, lI+1);
							Bst.log(5, "DownloadURL: "+lUrl);
							
							lDownloadClient = new RenvotorDownloadClient(lUrl);
							String lOrdnername = Bst.getNr5Stellig(pKatalogNr);
							// The folder name is the catalogue number string plus the suffix built
							// by the caller. Any existing folder of that exact name is removed and
							// recreated empty.
							File lWerkDir = new File(pDaisyDir, lOrdnername+pOrdnerZusatz);
							if(lWerkDir.exists())
							{
								Bst.log(5, "Delete2? "+lWerkDir.getPath());
								FileUtils.deleteDirectory(lWerkDir);
							}
							lWerkDir.mkdir();
							Bst.log(3, "Angelegt: "+lWerkDir.getPath());
							
							long lFertigProzent = 0;
							int lAnzMP3 = 0;
							long lAnzMP3Bytes = 0;
							long lMinMP3Bytes = 1500000;
							// bei Zeitschriften gibt es keine Meta-Datei
							if(pTypWerkNr != Bst.typWerkNrZeitschrift
									|| pZeitschriftTypNr==1)
							{
								// The meta archive is downloaded first, and its size counts toward
								// the progress before the first file is shown.
								String lMetaZipDateiName = cTx.getDownloadResult().getMetaZipName();
								File lMetaZipFile = lDownloadClient.downloadDaisyRange(lSigelNr, pTypWerkNr, pKatalogNr, pBestNr, lWerkDir, lMetaZipDateiName, true);
								lAnzBytesErledigt += lMetaZipFile.length();
								// unzip
								ZipFile lZip = new ZipFile(lMetaZipFile);
								ZipEntry lE = null;
								Enumeration lEnum = lZip.entries( ) ;
								// Each entry is written as a file directly under the work folder,
								// after the path check below.
								while ( lEnum.hasMoreElements( ) )
								{
									lE = (ZipEntry) lEnum.nextElement( ) ;
									String lDateiName = lE.getName();
									cTx.log(5, "unzip: "+lDateiName);
									File lFileOut = new File(lWerkDir, lDateiName);
									// Each archive entry name is resolved against the work folder
									// and must stay inside it. Entries whose canonical path leaves
									// the folder, for example "../x", abort the download with a
									// RenvotorException before any bytes are written.
									if(!lFileOut.getCanonicalPath().startsWith(
											lWerkDir.getCanonicalPath() + File.separator))
										throw new RenvotorException("Ungültiger Dateiname im Archiv: " + lDateiName);
									// Entries are copied in 2048-byte chunks until read returns
									// -1, and both streams are closed before the next entry.
									InputStream lIs = lZip.getInputStream(lE);
									BufferedInputStream lSIn = new BufferedInputStream(lIs);
									int lRead = 0;
									byte[] lBytes = new byte[2048];
									FileOutputStream lFos = new FileOutputStream(lFileOut);
									while((lRead  = lSIn.read(lBytes)) >= 0)
										lFos.write(lBytes, 0, lRead);
									lFos.flush();
									lFos.close();
									lSIn.close();
								}
								lZip.close();
								// The archive is deleted once unpacked, so only its contents
								// remain in the work folder.
								lMetaZipFile.delete();
							}
							
							for(int i=0;i<lAnzDateien; i++)
							{
								// Progress is the integer percentage of bytes done against the
								// total, computed only once some bytes are done. For example, 250
								// of 1000 bytes give 25 percent.
								if(lAnzBytesErledigt > 0)
									lFertigProzent = 100*lAnzBytesErledigt / lAnzBytes;
								String lStatusText = "Datei "+(i+1)+" von "+lAnzDateien
								   	+" wird heruntergeladen - "+lFertigProzent+"% erledigt";
								cTx.setDownloadStatusText(lStatusText);
								
								cTx.log(5, "erledigt: "+i+" "+lAnzBytesErledigt+" von:  "+lAnzBytes+" = "+lFertigProzent+"%");
								
								// Only MP3 files are fetched here (the extension test ignores
								// case), except for magazine types other than 1, where every
								// listed file is fetched. Files skipped by this filter add nothing
								// to the progress.
								String lDateiName = lDateiArray[i].getName();
								// Filter
								if(lDateiName.toLowerCase().endsWith(".mp3")
										|| (pTypWerkNr==Bst.typWerkNrZeitschrift 
										     && pZeitschriftTypNr!=1))
								{
									cTx.log(5, "Download:" +lDateiName+" = "+lDateiArray[i].getAnzahlBytes());
									File lFile = null;
									// Up to 4 attempts per file, with a 5-second pause after each
									// failure. If the last attempt also fails, lFile stays null
									// and the download ends with an error.
									for(int j=0; j<4;j++) { // nach 20 Sekunden aufgeben
										try {
											if(j>0)
												Bst.log(3, "Wiederholung "+j+" "+lDateiName);
											lFile = lDownloadClient.downloadDaisyRange
												(lSigelNr, pTypWerkNr, pKatalogNr, pBestNr, lWerkDir, lDateiName, true);
										} catch (Exception ex) {
											Thread.sleep(5000); // kleine Sicherheitspause
											continue;
										}
										break; // durchgelaufen
									}
									if(lFile == null)
										throw new RenvotorException("Datei nicht heruntergeladen: "+lDateiName);
									// Progress advances by the size the file list declares, not by
									// the size of the written file.
									lAnzBytesErledigt += lDateiArray[i].getAnzahlBytes();
									
									// The MP3 byte total only feeds the log line below.
									if(lDateiName.endsWith(".mp3"))
									{
										lAnzMP3Bytes += lDateiArray[i].getAnzahlBytes();
										Bst.log(5, "mp3: "+lAnzMP3Bytes+" / "+lMinMP3Bytes+" "+lFile.getName()+" ");
									}
								}
							}
							
							// Success is reported to the server log and in the status text, then
							// the client is released and the flags switch to finished.
							lLogMsg = "Ende Download von: "+cTx.getNutzer().getNutzNr()
										+" "+pKatalogNr+" - "+lAnzDateien
										+" Dateien, "+lMB+" MB";
							cTx.infoLogServer(lLogMsg);
							String lMsg = "Der Download ist abgeschlossen für Katalog-Nr: "+pKatalogNr+". "
								+"Sie finden das Verzeichnis hier:\n"
								+lWerkDir.getAbsolutePath();
	
							lMeldung.append(lMsg);
							lDownloadClient.destroy();
							cTx.setDownloadStatusText(lMsg+"\nAktualisieren Sie meine Medien mit F5");

							cTx.log(3, "downloadBG Ende "+lMsg);
							cTx.setDownloadBGAktiv(false);
							cTx.setDownloadBGBeendet(true);
							return;
					} catch(Exception e){
						// Any exception after the thread starts ends the job here with a short
						// status text. The same two flags are set as on success, so a new download
						// can start.
						try {
							String lMsg = e.getMessage();
							lMeldung.append(lMsg);
							String lLogMsg = "Fehler bei Download von: "+cTx.getNutzer().getNutzNr()
								+" "+lMsg;
							cTx.log(3, "downloadBG Ende "+lMsg);
							cTx.infoLogServer(lLogMsg);
							if(lDownloadClient != null)
								lDownloadClient.destroy();
							cTx.setDownloadStatusText("Der download ist fehlerhaft beendet");
							cTx.setDownloadBGAktiv(false);
							cTx.setDownloadBGBeendet(true);
						} catch (Exception e1) {
							Bst.abbruch("", e1);
						}
						
					} catch (Throwable t) {
						Bst.abbruch("", t);
					}
				}
			};
				// The job runs on a plain thread without a wait screen; progress is visible only
				// through downloadInfoFkt.
				new Thread(lLongJob).start();
				
				if(lFehler1.length() > 0)
				{
					return;
				}
			}

	/**
	 * Fetches the current program jar from the user's REST URL into the folder "lib", relative to
	 * the working directory, as "Renvotor_aktuell.jar". It waits behind a wait screen like the
	 * other worker calls.
	 */
	public void downloadRenvotorJar()
		throws Exception
	{
		cTx.log(3, "downloadRenvotorJar start");

		Runnable lLongJob = new Runnable(){
			@Override
			public void run(){
				Thread lThread = new
					Thread(new Runnable(){ // lauffähiges Objekt
						@Override
						public void run(){ // wird gestartet
							try
							{
								RenvotorDownloadClient lDownloadClient = null;
								String lUrl = cTx.getNutzer().getRestUrl();
								lDownloadClient = new RenvotorDownloadClient(lUrl);
								File lLibDir = new File("lib");
								lDownloadClient.downloadRenvotorJar(lLibDir, "Renvotor_aktuell.jar", true);
								lDownloadClient.destroy();
							} catch(Exception e){
								Bst.abbruch("", e);
							} catch (Throwable t) {
								Bst.abbruch("", t);
							}
							cTx.warteDone();
							cTx.display.wake();
						}
					});
				lThread.start();
			}
		};
		cTx.zeigeWarteBild("Eine neue Programmversion wird geladen - bitte Geduld");
		BusyIndicator.showWhile(cTx.display, lLongJob);
		cTx.disposeWarteBild();



		return;
	}

	
	
	/**
	 * Returns the selected loan to the server, removes its local folders and refreshes the cached
	 * lists. It then shows the result and redraws profiles and loans, unless an error stops it
	 * first.
	 */
	public void daisyOnlineZurueckFkt()
	{
		try {
			if(cTx.istDownloadBGAktiv())
			{
				meldung("Diese Funktion ist derzeit nicht zulässig, Ein Download läuft");
				return;
			}
			final int lSel = ausleihTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung(cTx.gS("yKeineAuswahl"));
				ausleihTable.setFocus();
				return;
			}
			final ProfilBestellung lBest = (ProfilBestellung)ausleihListe.get(lSel);
			final String lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();
			
			String lMsg;
			Object lArgs[] = {lName, lWerkTitel };
			lMsg = MessageFormat.format(cTx.gS("ySollWerkDaisyOnlineZurueck"), lArgs);
			final int lRes = frage(lMsg, cTx.gS("dBestellung")); 
			if(lRes != SWT.YES)
			{
				ausleihTable.setFocus();
				return;
			}
			
			final StringBuffer lMeldung = new StringBuffer();
			final StringBuffer lFehler1 = new StringBuffer();
			final StringBuffer lFehler2 = new StringBuffer();
			final StringBuffer lMsg2 = new StringBuffer();
			Runnable lLongJob = new Runnable(){
				@Override
				public void run(){
					Thread lThread = new
						Thread(new Runnable(){ // lauffähiges Objekt
							@Override
							public void run(){ // wird gestartet
								try{
									RenvotorFehlerXML lRenvotorFehler = null;
									Object lRet = Bst.restClient.daisyOnlineWerkZurueck
										(lBest.getTypWerkNr(), lBest.getProfLiNr(),
												lBest.getKatalogNr(), lBest.getBestNr());
									int lStatus=-1;
									String lMsg = "";
									// An error object supplies both the status and an error text;
									// its text alone is enough to stop the flow before the success
									// message.
									if(lRet instanceof RenvotorFehlerXML)
									{
										lRenvotorFehler = (RenvotorFehlerXML)lRet;
										lStatus = lRenvotorFehler.getStatusNr();
										lFehler1.append(lRenvotorFehler.getFehlertext());
									}
									else
										lStatus = (Integer)lRet;
									cTx.log(3, "lStatus: "+lStatus);

									// heruntergeladenes Verzeichnis entfernen
									File lDaisyDir = Bst.getDaisyDir();
										// The local folders are removed whatever status the server
										// returned, using the same deletion loop as the download
										// path.
										String lOrdnername = Bst.getNr5Stellig(lBest.getKatalogNr());
										File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
										do
										{
											if(lWerkDir.exists())
											{
												Bst.log(3, "delete: "+lWerkDir.getPath());
												FileUtils.deleteDirectory(lWerkDir);
											}
											lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
										} while(lWerkDir.exists());
									
									// The cached lists are refreshed on the worker thread, so
									// zeigeProfile and zeigeProfilAusleihen can redraw from them
									// afterwards.
									cTx.aktualisierenProfilListe(lBest.getTypWerkNr());
									cTx.aktualisierenBestListe(lBest.getTypWerkNr(), lBest.getProfLiNr());
									
									// status400 adds the not-possible text, and status408 logs the
									// user out and leads to a screen rebuild. Statuses above
									// status408 also land in lFehler2.
									if(lStatus == RenvotorRestClient.status400)
										lFehler1.append("Rückgabe ist nicht möglich");
									if(lStatus == RenvotorRestClient.status408)
									{
										cTx.setAngemeldet(false);
										lFehler2.append("Zeitablauf - bitte neu anmelden (login)");
									}
									if(lStatus > RenvotorRestClient.status408)
										lFehler2.append(lMsg);
									if(lStatus == RenvotorRestClient.statusOK)
										lMeldung.append("Rückgabe war erfolgreich");
									else
										lMeldung.append("Rückgabe Status: "+lStatus);
								} catch(Exception e){
									Bst.abbruch("", e);
								} catch (Throwable t) {
									Bst.abbruch("", t);
								}
								cTx.warteDone();
								cTx.display.wake();
							}
						});
					lThread.start();
				}
			};
			cTx.zeigeWarteBild("Die Rückgabe wird durchgeführt - bitte Geduld");
			BusyIndicator.showWhile(cTx.display, lLongJob);
			cTx.disposeWarteBild();
			
			// lFehler1 is checked before lFehler2, so an error object's text is shown without any
			// rebuild.
			if(lFehler1.length() > 0)
			{
				meldung(lFehler1.toString());
				return;
			}
			if(lFehler2.length() > 0)
			{
				meldung(lFehler2.toString());
				initMaskeUpdate(0, "");
				return;
			}
			// On success the message names the result, and the tables are redrawn for the returned
			// order's type and list.
			meldung(lMeldung.toString());
			zeigeProfile(lBest.getTypWerkNr(), lBest.getProfLiNr());
			zeigeProfilAusleihen();
			ausleihTable.setFocus();

		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	
	}

	/**
	 * Magazine version of daisyOnlineZurueckFkt for the selected issue. It ends with a full
	 * rebuild of the screen instead of redrawing the loan tables.
	 */
	public void zeitschriftZurueckFkt()
	{
		try {
			if(cTx.istDownloadBGAktiv())
			{
				meldung("Diese Funktion ist derzeit nicht zulässig, Ein Download läuft");
				return;
			}
			final int lSel = zeitschriftTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung(cTx.gS("yKeineAuswahl"));
				zeitschriftTable.setFocus();
				return;
			}

			final ProfilBestellung lBest = (ProfilBestellung)zeitschriftListe.get(lSel);
			final String lWerkTitel = lBest.getTitel();
			String lAusgabe = null;
			if(lBest.getAusgabeJahr() != 0)
				lAusgabe = lBest.getAusgabeJahr()+"_"+lBest.getAusgabeNr();
			else
				lAusgabe = lBest.getAusgabeNr()+"";

			final String lOrdnerZusatz = "_"+lWerkTitel+"_"+lAusgabe;
			
			String lMsg;
			Object lArgs[] = {lAusgabe, lWerkTitel };
			lMsg = MessageFormat.format(cTx.gS("ySollZeitschriftZurueck"), lArgs);
			final int lRes = frage(lMsg, cTx.gS("dBestellung")); 
			if(lRes != SWT.YES)
			{
				zeitschriftTable.setFocus();
				return;
			}
			
			final StringBuffer lMeldung = new StringBuffer();
			final StringBuffer lFehler1 = new StringBuffer();
			final StringBuffer lFehler2 = new StringBuffer();
			final StringBuffer lMsg2 = new StringBuffer();
			Runnable lLongJob = new Runnable(){
				@Override
				public void run(){
					Thread lThread = new
						Thread(new Runnable(){ // lauffähiges Objekt
							@Override
							public void run(){ // wird gestartet
								try{
									RenvotorFehlerXML lRenvotorFehler = null;
									Object lRet = Bst.restClient.daisyOnlineWerkZurueck
										(lBest.getTypWerkNr(), lBest.getProfLiNr(),
												lBest.getKatalogNr(), lBest.getBestNr());
									int lStatus=-1;
									String lMsg = "";
									if(lRet instanceof RenvotorFehlerXML)
									{
										lRenvotorFehler = (RenvotorFehlerXML)lRet;
										lStatus = lRenvotorFehler.getStatusNr();
										lFehler1.append(lRenvotorFehler.getFehlertext());
									}
									else
										lStatus = (Integer)lRet;
									cTx.log(3, "lStatus: "+lStatus);

									// heruntergeladenes Verzeichnis entfernen
									File lDaisyDir = Bst.getDaisyDir();
										String lOrdnername = Bst.getNr5Stellig(lBest.getKatalogNr());
										File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
										do
										{
											if(lWerkDir.exists())
											{
												Bst.log(3, "delete: "+lWerkDir.getPath());
												FileUtils.deleteDirectory(lWerkDir);
											}
											lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
										} while(lWerkDir.exists());
									
									cTx.aktualisierenProfilListe(lBest.getTypWerkNr());
									cTx.aktualisierenBestListe(lBest.getTypWerkNr(), lBest.getProfLiNr());
									
									if(lStatus == RenvotorRestClient.status400)
										lFehler1.append("Rückgabe ist nicht möglich");
									if(lStatus == RenvotorRestClient.status408)
									{
										cTx.setAngemeldet(false);
										lFehler2.append("Zeitablauf - bitte neu anmelden (login)");
									}
									if(lStatus > RenvotorRestClient.status408)
										lFehler2.append(lMsg);
									if(lStatus == RenvotorRestClient.statusOK)
										lMeldung.append("Rückgabe war erfolgreich");
									else
										lMeldung.append("Rückgabe Status: "+lStatus);
								} catch(Exception e){
									Bst.abbruch("", e);
								} catch (Throwable t) {
									Bst.abbruch("", t);
								}
								cTx.warteDone();
								cTx.display.wake();
							}
						});
					lThread.start();
				}
			};
			cTx.zeigeWarteBild("Die Rückgabe wird durchgeführt - bitte Geduld");
			BusyIndicator.showWhile(cTx.display, lLongJob);
			cTx.disposeWarteBild();
			
			if(lFehler1.length() > 0)
			{
				meldung(lFehler1.toString());
				return;
			}
			if(lFehler2.length() > 0)
			{
				meldung(lFehler2.toString());
				initMaskeUpdate(0, "");
				return;
			}
			meldung(lMeldung.toString());
			// The rebuild rereads the profile and creates a new magazine table, which reloads the
			// issues.
			initMaskeUpdate(0, "");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	
	}

	/**
	 * Checks that the selected work or issue has a local folder, asks when all messages are on,
	 * and then opens the file explorer. The explorer receives the common download folder
	 * lDaisyDir, not the work's own folder.
	 */
	public void daisyOnlineExplorerFkt()
	{
		try {
			if(cTx.istDownloadBGAktiv())
			{
				meldung("Diese Funktion ist derzeit nicht zulässig, Ein Download läuft");
				return;
			}

			int lSel = 0;
			ProfilBestellung lBest = null;
			String lWerkTitel;
			String lOrdnerZusatz = "";
			// In the magazine type the magazine table supplies the selection; in every other type
			// the loan table does.
			if(Bst.cTx.getAktTypWerkNr() == Bst.typWerkNrZeitschrift)
			{
				lSel = zeitschriftTable.getSelectionIndex();
				if(lSel == -1)
				{
					meldung(cTx.gS("yKeineAuswahl"));
					zeitschriftTable.setFocus();
					return;
				}
				lBest = (ProfilBestellung)zeitschriftListe.get(lSel);
				lWerkTitel = lBest.getTitel();
				String lAusgabe = null;
				// The issue label uses the same year-or-number rule as downloadZeitschriftFkt and
				// appears only in the messages here.
				if(lBest.getAusgabeJahr() != 0)
					lAusgabe = lBest.getAusgabeJahr()+"_"+lBest.getAusgabeNr();
				else
					lAusgabe = lBest.getAusgabeNr()+"";
				
				String lTempOrdnerZusatz = "_"+lWerkTitel+"_"+lAusgabe;
				lTempOrdnerZusatz = cTx.replaceFileName(lTempOrdnerZusatz);
				lOrdnerZusatz = lTempOrdnerZusatz.trim();
				
				File lDaisyDir = Bst.getDaisyDir();
				String lOrdnername = Bst.getNr5Stellig(lBest.getKatalogNr());
				File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
				// Only existence is checked, through the same getDownloadDir lookup the download
				// path uses.
				if(lWerkDir.exists() == false)
				{
					meldung("Diese Ausgabe ist nicht auf Ihren Rechner heruntergeladen.\n" 
							+ lWerkTitel+"_"+lAusgabe);
					zeitschriftTable.setFocus();
					return;
				}
				
				// With all messages off, the explorer starts without a confirmation question.
				if(cTx.getZeigeAlleMeldungen())
				{
					String lMsg = "Soll der Explorer gestartet werden für:\n"
						+ lWerkTitel+"_"+lAusgabe;
					int lRes = frage(lMsg, "Download");
					if(lRes != SWT.YES)
					{
						zeitschriftTable.setFocus();
						return;
					}
				}
				
				cTx.startExplorer(lDaisyDir);
				if(cTx.getZeigeAlleMeldungen())
					meldung("Der Explorer ist gestartet.");
				
				zeitschriftTable.setFocus();
				return;
			}
			
			lSel = ausleihTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung(cTx.gS("yKeineAuswahl"));
				ausleihTable.setFocus();
				return;
			}
			lBest = (ProfilBestellung)ausleihListe.get(lSel);
			lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();
			
			String lTempOrdnerZusatz = "_"+lName+ ", "+lWerkTitel; 
			lTempOrdnerZusatz = cTx.replaceFileName(lTempOrdnerZusatz);
			lOrdnerZusatz = lTempOrdnerZusatz.trim();
			
			File lDaisyDir = Bst.getDaisyDir();
			String lOrdnername = Bst.getNr5Stellig(lBest.getKatalogNr());
			File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
			if(lWerkDir.exists() == false)
			{
				meldung("Dieses Werk ist nicht auf Ihren Rechner heruntergeladen.\n" 
						+ lName+" - "+lWerkTitel);
				ausleihTable.setFocus();
				return;
			}
			
			if(cTx.getZeigeAlleMeldungen())
			{
				String lMsg = "Soll der Explorer gestartet werden für:\n"
					+ lName+" - "+lWerkTitel;
				int lRes = frage(lMsg, "Download");
				if(lRes != SWT.YES)
				{
					ausleihTable.setFocus();
					return;
				}
			}
			cTx.startExplorer(lDaisyDir);
			if(cTx.getZeigeAlleMeldungen())
				meldung("Der Explorer ist gestartet.");
			
			ausleihTable.setFocus();
			return;
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	
	}


	
	/**
	 * Plays a downloaded work or issue, provided its folder holds an ncc.html file.
	 */
	public void daisyPlayBuchFkt()
	{
		try {
			int lSel = 0;
			ProfilBestellung lBest = null;
			String lWerkTitel;
			String lOrdnerZusatz = null;
			
			if(Bst.cTx.getAktTypWerkNr() == Bst.typWerkNrZeitschrift)
			{
				lSel = zeitschriftTable.getSelectionIndex();
				if(lSel == -1)
				{
					meldung(cTx.gS("yKeineAuswahl"));
					zeitschriftTable.setFocus();
					return;
				}
				lBest = (ProfilBestellung)zeitschriftListe.get(lSel);
				lWerkTitel = lBest.getTitel();
				// Here the issue label always joins year and number, so year 0 and number 12 give
				// "0_12"; it is only used in messages.
				String lAusgabe = lBest.getAusgabeJahr()+"_"+lBest.getAusgabeNr(); 
				
				String lTempOrdnerZusatz = "_"+lWerkTitel+"_"+lAusgabe;
				lTempOrdnerZusatz = cTx.replaceFileName(lTempOrdnerZusatz);
				lOrdnerZusatz = lTempOrdnerZusatz.trim();
				
				File lDaisyDir = Bst.getDaisyDir();
				String lOrdnername = Bst.getNr5Stellig(lBest.getKatalogNr());
				File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
				if(lWerkDir.exists() == false)
				{
					meldung("Diese Ausgabe ist nicht auf Ihren Rechner heruntergeladen.\n" 
							+ lWerkTitel+"_"+lAusgabe);
					zeitschriftTable.setFocus();
					return;
				}
				
				// Without ncc.html in the work folder the issue is refused as not playable.
				File lNccFile = new File(lWerkDir, "ncc.html");
				if(lNccFile.exists()== false)
				{
					meldung("Diese Ausgabe kann nicht abgespielt werden.\n" 
							+ lWerkTitel+"_"+lAusgabe);
					zeitschriftTable.setFocus();
					return;
				}
				
				startDaisyPlayer(lWerkDir);
				zeitschriftTable.setFocus();
				return;
			}
			
			lSel = ausleihTable.getSelectionIndex();
			if(lSel == -1)
			{
				meldung(cTx.gS("yKeineAuswahl"));
				ausleihTable.setFocus();
				return;
			}
			lBest = (ProfilBestellung)ausleihListe.get(lSel);
			lWerkTitel = lBest.getTitel();
			String lName = lBest.getName1();
			
			String lTempOrdnerZusatz = "_"+lName+ ", "+lWerkTitel; 
			lTempOrdnerZusatz = cTx.replaceFileName(lTempOrdnerZusatz);
			lOrdnerZusatz = lTempOrdnerZusatz.trim();
			
			File lDaisyDir = Bst.getDaisyDir();
			String lOrdnername = Bst.getNr5Stellig(lBest.getKatalogNr());
			File lWerkDir = RenvotorContext.getDownloadDir(lDaisyDir, lOrdnername);
			if(lWerkDir.exists() == false)
			{
				meldung("Dieses Werk ist nicht auf Ihren Rechner heruntergeladen.\n" 
						+ lName+" - "+lWerkTitel);
				ausleihTable.setFocus();
				return;
			}
			
			File lNccFile = new File(lWerkDir, "ncc.html");
			// The loan branch checks the same file, with the success path first.
			if(lNccFile.exists())
			{
				startDaisyPlayer(lWerkDir);
				ausleihTable.setFocus();
				return;
			}
			
			meldung("Dieses Werk kann nicht abgespielt werden.\n" 
					+ lName+" - "+lWerkTitel);
			ausleihTable.setFocus();
			return;
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	
	}
	
	/**
	 * Shows a message if cTx.startDaisyPlayer reports failure; nothing is retried.
	 */
	private void startDaisyPlayer(File pWerkDir)
		throws Exception
	{
		if(cTx.startDaisyPlayer(pWerkDir) == false)
			meldung("Der Daisy-Player kann nicht gestartet werden");
	}


	/**
	 * Toggles maximised display and stores the new setting in Bst.prop. Only switching on sets the
	 * shell maximised directly; in both cases the screen is then shown anew.
	 */
	public void maximiertFkt() 
	{
		try {
			String lMsg = null;
			if(cTx.getMaximiert())
				lMsg = "Umschalten auf nicht maximierte Darstellung";
			else		
			{
				Bst.cTx.aktShell.setMaximized(true);
				lMsg = "Umschalten auf maximierte Darstellung";
			}
			// The message is chosen from the old value before the toggle, so it describes the new
			// state.
			cTx.setMaximiert(!cTx.getMaximiert());
			Bst.prop.setAnzeige(cTx.getMaximiert());
			meldung(lMsg);
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}


	public void zeigeEndeMeldungFkt() 
	{
		try {
			String lMsg = null;
			if(cTx.getZeigeEndeMeldung())
				lMsg = "Beim Ende von Renvotor keine Abfrage zeigen";
			else		
				lMsg = "Beim Ende von Renvotor Abfrage zeigen";
			// Toggled and persisted in Bst.prop; endeFkt reads it to decide whether to ask before
			// quitting.
			cTx.setZeigeEndeMeldung(!cTx.getZeigeEndeMeldung());
			Bst.prop.setEndeMeldung(cTx.getZeigeEndeMeldung());
			meldung(lMsg);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}


	public void zeigeAlleMeldungenFkt() 
	{
		try {
			String lMsg = null;
			if(cTx.getZeigeAlleMeldungen())
				lMsg = "Nur wichtige Meldungen zeigen";
			else		
				lMsg = "Alle Meldungen zeigen";
			// Toggled and persisted; other actions read it to show or skip optional messages and
			// questions.
			cTx.setZeigeAlleMeldungen(!cTx.getZeigeAlleMeldungen());
			Bst.prop.setAlleMeldungen(cTx.getZeigeAlleMeldungen());
			meldung(lMsg);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}
	
	public void detailStyledTextFkt() 
	{
		try {
			String lMsg = null;
			if(cTx.istDetailStyledText())
				lMsg = "Detail ohne styled Text darstellen";
			else		
				lMsg = "Detail mit styled Text darstellen";
			// This toggle is kept only in cTx and is not written to Bst.prop.
			cTx.setDetailStyledText(!cTx.istDetailStyledText());
			meldung(lMsg);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}


	/**
	 * Fontgröße umschalten
	 */
	public void grosseSchriftFkt() 
	{
		try {
			String lMsg = null;
			if(cTx.getGrosseSchrift())
				lMsg = "Normale Schrift";
			else		
				lMsg = "Große Schrift";
			// The font size setting is toggled and persisted, then the screen is shown anew so
			// every widget is created with the fitting fonts and column widths.
			cTx.setGrosseSchrift(!cTx.getGrosseSchrift());
			
			Bst.prop.setGrosseSchrift(cTx.getGrosseSchrift());
			meldung(lMsg);
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}


	/**
	 * Farbenverwendung umschalten
	 */
	public void farbenVerwendetFkt() 
	{
		try {
			String lMsg = null;
			if(cTx.getFarbenVerwendet())
				lMsg = "Farben werden nicht angezeigt";
			else		
				lMsg = "Farben werden angezeigt";
			// Toggled and persisted, then the screen is shown anew so the colour setting is
			// applied.
			cTx.setFarbenVerwendet(!cTx.getFarbenVerwendet());
			
			Bst.prop.setFarbenVerwendet(cTx.getFarbenVerwendet());
			meldung(lMsg);
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	
	/**
	 * Logindaten nach Logout loeschen 
	 */
	public void loginDatenLoeschenFkt() 
	{
		try {
			String lMsg = null;
			if(cTx.getLoginDatenLoeschen())
				lMsg = "Logindaten bei Logout nicht löschen";
			else		
				lMsg = "Logindaten bei Logout löschen";
			// Toggled and persisted, then the screen is shown anew.
			cTx.setLoginDatenLoeschen(!cTx.getLoginDatenLoeschen());
			
			Bst.prop.setLoginDatenLoeschen(cTx.getLoginDatenLoeschen());
			meldung(lMsg);
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	
	/**
	 * Back on the main screen quits the program the same way as the end entry.
	 */
	@Override
	public void zurueckFkt()
	{
		try {
			// zurück wirkt wie ENDE
			endeFkt();
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}
	/**
	 * PROGRAMM ENDE: alle Bilder müssen enden
	 */
	public void endeFkt()
	{
		try {
			// lRet starts as yes, so with the end question turned off the program ends without
			// asking.
			int lRet = SWT.YES;
			if(cTx.getZeigeEndeMeldung())
				lRet = frage(cTx.gS("yRenvoTorEnde"), cTx.gS("yApplEnde"));
	        	
			if(lRet == SWT.YES)
			{
				// A running background download needs a second yes, because ending stops it.
				if(cTx.istDownloadBGAktiv())
				{
					lRet = frage("Ein Download läuft noch, wird bei Ende abgebrochen"
							+" - trotz dem Ende", cTx.gS("yApplEnde"));
				}
				if(lRet != SWT.YES)
					return;
				
				// Properties are written before the database shuts down and the connection closes;
				// endeShell comes last.
				Bst.prop.schreibeProp();
				
				RenvotorDB.shutdown();
				Bst.conn.close();
				Bst.log(3, "DB-Connection geschlossen");
				
		        cTx.speicherbelegung();
		        endeShell();
			}
			else{
				cTx.log(5, "doch kein Ende");
			}
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * The profile view gets its own help page; the menu and the magazine view share the general
	 * one.
	 */
	@Override
	public void zeigeHilfe() {
		try {
			if(bild == bildProfil)
				cTx.zeigeInfoBild("mediathek.html");
			else
				cTx.zeigeInfoBild("inhalt.html");
					
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Shows the static page of news about the program.
	 */
	public void neuesFkt() {
		try {
			cTx.zeigeInfoBild("neues.html");
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}

	/**
	 * Fokus an das Textfeld eines Bildes
	 */
	private void setFocus()
		throws Exception
	{
		// Falls back to the status line when no builder chose a control. The field is cleared
		// afterwards so the next build starts without a stale candidate.
		if(focus == null)
			focus = statusText;
		focus.setFocus();
		focus = null;
	}
}
