package renvotor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import bibliotheksserver.BibliotheksServer;
import renvotor.tools.BMenues;
import renvotor.tools.bild.DShell;
import renvotor.tools.db.RenvotorDB;
import renvotor.tools.db.Version;

/**
 * Test-Hilfe: startet das Programm so, wie RenvotorMain es zusammensetzt (bis zum Hauptfenster),
 * im Arbeitsordner des Tests gegen den Ersatz-Server aus stubs/. Meldungen und Fragen werden
 * mitgeschrieben statt als Dialog geoeffnet; Fragen beantwortet die Warteschlange (leer: Ja).
 * Browser und Dateimanager sind andere Programme: ihre Aufrufe werden nur mitgeschrieben.
 */
public class TestProgramm extends RenvotorContext {

	public final List<String> meldungen = new ArrayList<>();
	public final List<String> fragen = new ArrayList<>();
	public final Deque<Integer> antworten = new ArrayDeque<>();
	public final List<Object> geoeffnet = new ArrayList<>();

	public static BibliotheksServer server;
	public static int port;

	public TestProgramm() throws Exception {
		super();
	}

	@Override
	public void meldung(String pText, String pTitel) throws Exception {
		log(5, "Hinweis: " + pText);
		meldungen.add(pText);
	}

	@Override
	public int frage(String pFrText, String pFrTitel) throws Exception {
		log(5, "Frage: " + pFrText);
		fragen.add(pFrText);
		// Answers are taken in queue order; an empty queue answers SWT.YES.
		return antworten.isEmpty() ? SWT.YES : antworten.poll();
	}

	@Override
	public void startBrowser(String pLink) throws Exception {
		geoeffnet.add(pLink);
	}

	@Override
	public void startExplorer(File pDir) throws Exception {
		geoeffnet.add(pDir);
	}

	/** Erster Start in einem leeren Arbeitsordner, Institution nbh. */
	public static TestProgramm neu() throws Throwable {
		return neu("nbh");
	}

	/**
	 * Leert den Arbeitsordner, legt kataloge/bibliothek.zip aus src/main/kataloge an (RestURL auf
	 * den Ersatz-Server dieses Tests, hbKurzName = pInst) und startet das Programm.
	 */
	public static TestProgramm neu(String pInst, String... pArgs) throws Throwable {
		// The server is started once and shared across tests. The program is shut down before its
		// files are deleted, because Derby keeps the database files open.
		starteServer();
		beende();
		// der Katalog wird neu geschrieben: keine zwischengespeicherte alte Zip-Datei lesen
		URLConnection.setDefaultUseCaches("jar", false);
		File lArbeit = new File(System.getProperty("user.dir"));
		for (String lName : new String[] { "db", "download", "kataloge", "log.txt", "meine.renvotor.properties" })
			FileUtils.deleteQuietly(new File(lArbeit, lName));
		File lQuelle = new File(System.getProperty("renvotor.basedir"), "src/main/kataloge");
		File lKataloge = new File(lArbeit, "kataloge");
		lKataloge.mkdirs();
		try (ZipOutputStream lZip = new ZipOutputStream(new FileOutputStream(new File(lKataloge, "bibliothek.zip")))) {
			for (File lDatei : lQuelle.listFiles()) {
				String lText = new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.UTF_8);
				lText = lText.replace("127.0.0.1:8089", "127.0.0.1:" + port).replace(">nbh<", ">" + pInst + "<");
				lZip.putNextEntry(new ZipEntry(lDatei.getName()));
				lZip.write(lText.getBytes(StandardCharsets.UTF_8));
			}
		}
		return start(pArgs);
	}

	static void starteServer() throws Exception {
		if (server != null)
			return;
		// Port 0 lets the system pick a free port, which is read back afterwards.
		server = BibliotheksServer.start(0,
				new File(System.getProperty("renvotor.basedir"), BibliotheksServer.standardDaten));
		port = server.getPort();
	}

	/** Ein laufendes Programm beenden: Fenster weg, Datenbank zu (sie bleibt fuer den naechsten Start). */
	static void beende() throws Exception {
		if (Bst.cTx != null && Bst.cTx.display != null && !Bst.cTx.display.isDisposed())
			Bst.cTx.display.dispose();
		if (Bst.conn != null && !Bst.conn.isClosed()) {
			// Uncommitted changes are discarded so that the next start sees only what was
			// committed.
			Bst.conn.rollback();
			Bst.conn.close();
			try {
				// With Derby a successful shutdown always ends in an SQLException, so the catch is
				// the normal path.
				DriverManager.getConnection("jdbc:derby:db/online;shutdown=true");
			} catch (SQLException e) {
				// 08006: Datenbank heruntergefahren
			}
		}
	}

	/**
	 * Start wie RenvotorMain.main (ohne Ereignisschleife); ein laufendes Programm wird vorher
	 * beendet, die Datenbank bleibt (naechster Start).
	 */
	public static TestProgramm start(String... pArgs) throws Throwable {
		beende();
		System.setProperty("javax.xml.bind.JAXBContextFactory", "org.eclipse.persistence.jaxb.JAXBContextFactory");
		Bst.startArgs = pArgs;
		// These are static and would otherwise carry over from the previous start.
		Bst.startKat = null;
		Bst.inst = null;
		Bst.testForUpdate = false;
		for (String lArg : pArgs) {
			if (lArg.startsWith(Bst.argKat))
				Bst.startKat = lArg.substring(Bst.argKat.length()).toLowerCase();
			if (lArg.startsWith("-upd"))
				Bst.testForUpdate = true;
		}
		Bst.istDialog = true;
		Bst.initBst("log.txt", 5);
		TestProgramm cTx = new TestProgramm();
		Bst.cTx = cTx;
		cTx.leseSysProp();
		RenvotorDB.initDB();
		Bst.version = Version.leseVersion(1);
		RenvotorDB.updateVersion(Bst.version);
		cTx.leseNutzer();
		cTx.display = new Display();
		cTx.aktShell = new DShell();
		cTx.initDialog();
		cTx.initDialogRenvotor();
		cTx.setLoginTyp(cTx.getNutzer().getLoginTypNr());
		cTx.leseAlleLibs(Bst.startKat);
		// An empty database means a first start: the libraries come from the catalog, are read
		// again and committed.
		if (cTx.getAnzLibs() == 0) {
			cTx.ladeLibs();
			cTx.leseAlleLibs(Bst.startKat);
			RenvotorDB.commit();
			cTx.setLoginTyp(cTx.getNutzer().getLoginTypNr());
		}
		// Bst.inst stays null if no Inst name matches the library's short name.
		for (Bst.Inst lInst : Bst.Inst.values())
			if (lInst.name().equalsIgnoreCase(cTx.getAktLib().getLibKurzName()))
				Bst.inst = lInst;
		cTx.setRestUrl(cTx.getNutzer().getRestUrl());
		Bst.restClient = new RenvotorRestClient(cTx.getRestUrl());
		cTx.testRestVerbindung();
		BMenues.createMenuMap();
		// Automatic login needs both the stored flag and a reachable server. Mail login is used
		// for type mail, or for type beide when a password is stored.
		if (cTx.getNutzer().getAnmelden() == 1 && cTx.istRestVerbindungOK()) {
			String lPasswort = cTx.getNutzer().getPasswort();
			if (cTx.getLoginTyp() == LoginTyp.mail
					|| (cTx.getLoginTyp() == LoginTyp.beide && lPasswort != null && lPasswort.length() > 0))
				cTx.loginMail();
			else
				cTx.login();
		}
		cTx.zeigeNeuesBild(1);
		cTx.aktShell.getShell().open();
		return cTx;
	}

	/** Die gerade gezeigte Maske (frame[aktMaskeNr]). */
	public Object maske() throws Exception {
		// frame and aktMaskeNr are private in RenvotorContext, so they are read by reflection.
		Field lFrame = RenvotorContext.class.getDeclaredField("frame");
		lFrame.setAccessible(true);
		Field lNr = RenvotorContext.class.getDeclaredField("aktMaskeNr");
		lNr.setAccessible(true);
		return ((Object[]) lFrame.get(this))[lNr.getInt(this)];
	}

	/** Feld pName des Objekts, auch ein geerbtes. */
	public static Object feld(Object pO, String pName) throws Exception {
		// Searches from the concrete class upward, so a field declared in a subclass hides one
		// with the same name in a superclass.
		for (Class<?> lK = pO.getClass(); lK != null; lK = lK.getSuperclass())
			try {
				Field lF = lK.getDeclaredField(pName);
				lF.setAccessible(true);
				return lF.get(pO);
			} catch (NoSuchFieldException e) {
				// in der Oberklasse weitersuchen
			}
		throw new NoSuchFieldException(pName);
	}

	/** Feld pName der gezeigten Maske. */
	public Object feld(String pName) throws Exception {
		return feld(maske(), pName);
	}

	/** Textfelder der gezeigten Maske fuellen: Name, Wert, Name, Wert ... */
	public void setze(String... pNameWert) throws Exception {
		// Names and values come in pairs; an odd count ends with an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pNameWert.length; i += 2)
			((Text) feld(pNameWert[i])).setText(pNameWert[i + 1]);
	}

	/** Inhalt des Textfelds pName der gezeigten Maske. */
	public String text(String pName) throws Exception {
		return ((Text) feld(pName)).getText();
	}

	/** Anmeldung der Leserin 4711 mit Nummer und Namen ueber das Anmeldefenster. */
	public void anmelden() throws Exception {
		druecke(BMenues.mLogin);
		setze("nutzerNummerText", "4711", "vorNameText", "Anna", "nachNameText", "Muster", "geburtsdatumText", "01.02.1970");
		druecke(BMenues.mOkEnter);
	}

	/** Anmeldung mit Mail und Passwort ueber das Anmeldefenster. */
	public void anmeldenMail(String pMail, String pPasswort) throws Exception {
		druecke(BMenues.mLoginMail);
		setze("eMailAdresseText", pMail, "passwortText", pPasswort);
		druecke(BMenues.mOkEnter);
	}

	/** Schnellsuche im Hauptfenster mit dem Knopf pMenuNr. */
	public void suche(int pMenuNr, String pBegriff) throws Exception {
		setze("suchbegriffNrText", pBegriff);
		druecke(pMenuNr);
	}

	/** Zeilen der Tabelle waehlen wie mit der Maus. */
	public static Table waehle(Table pT, int... pZeilen) {
		pT.setSelection(pZeilen);
		// setSelection fires no event, so the listeners are notified by hand.
		pT.notifyListeners(SWT.Selection, new Event());
		return pT;
	}

	/** Taste (keyCode, stateMask) auf dem Element. */
	public static void taste(Control pC, int pKeyCode, int pStateMask) {
		Event lE = new Event();
		lE.keyCode = pKeyCode;
		lE.stateMask = pStateMask;
		// Only KeyDown is fired. Letters are passed as keyCode, for example 'c' with SWT.CTRL.
		pC.notifyListeners(SWT.KeyDown, lE);
	}

	/** Den Ersatz-Server beenden: der naechste Start bekommt einen frischen. */
	public static void neuerServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Drueckt den Knopf, das Menue oder das Werkzeug mit der Menue-Nummer im aktuellen Fenster. */
	public void druecke(int pMenuNr) throws Exception {
		Widget lW = finde(pMenuNr);
		if (lW == null)
			throw new AssertionError("nicht angeboten: " + pMenuNr + " " + BMenues.getMenu(pMenuNr).getMenuText());
		// notifyListeners does not toggle a check item, so the state is changed first, as a click
		// would do.
		if (lW instanceof MenuItem && (((MenuItem) lW).getStyle() & SWT.CHECK) != 0)
			((MenuItem) lW).setSelection(!((MenuItem) lW).getSelection());
		lW.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Knopf/Menue/Werkzeug zur Menue-Nummer im aktuellen Fenster, sonst null. Ein Knopf darf hinter
	 * dem Menuetext einen Zusatz tragen (z.B. " Daisy online"), der genaue Text geht vor.
	 */
	public Widget finde(int pMenuNr) {
		// Search order: a button with exactly the text, then the menu bar, then a button whose
		// text starts with the text plus a space.
		String lText = BMenues.getMenu(pMenuNr).getMenuText();
		Menu lBar = aktShell.getShell().getMenuBar();
		Widget lW = finde(aktShell.getShell(), lText, true);
		if (lW == null && lBar != null)
			lW = finde(lBar, lText);
		if (lW == null)
			lW = finde(aktShell.getShell(), lText + " ", false);
		return lW;
	}

	private static Widget finde(Control pC, String pText, boolean pGenau) {
		// Disabled buttons, tool items and menu items are skipped, so something disabled counts as
		// not offered.
		if (pC instanceof Button && pC.isEnabled()
				&& (pGenau ? ((Button) pC).getText().equals(pText) : ((Button) pC).getText().startsWith(pText)))
			return pC;
		if (pC instanceof ToolBar)
			for (ToolItem lT : ((ToolBar) pC).getItems())
				if (lT.isEnabled() && pText.equals(lT.getText()))
					return lT;
		if (pC instanceof Composite)
			for (Control lK : ((Composite) pC).getChildren()) {
				Widget lW = finde(lK, pText, pGenau);
				if (lW != null)
					return lW;
			}
		return null;
	}

	private static Widget finde(Menu pMenu, String pText) {
		for (MenuItem lI : pMenu.getItems()) {
			// Cascade items are only searched inside; their own text is never matched.
			if (lI.getMenu() != null) {
				Widget lW = finde(lI.getMenu(), pText);
				if (lW != null)
					return lW;
			} else if (lI.isEnabled() && pText.equals(((Item) lI).getText()))
				return lI;
		}
		return null;
	}

	/** Zeit, zu der der Hintergrund-Download sein Ende gesetzt hat. */
	long downloadEnde;

	@Override
	public void setDownloadBGBeendet(boolean b) {
		if (b)
			downloadEnde = System.currentTimeMillis();
		super.setDownloadBGBeendet(b);
	}

	/**
	 * Ereignisse abarbeiten wie die Schleife in RenvotorMain (ohne Ereignis schlaeft sie), bis der
	 * Hintergrund-Download sein Ende meldet; spaetestens nach 60 s weckt sie ein Zeitgeber. Die
	 * Schleife muss das Ende gleich bemerken, nicht erst beim naechsten Ereignis.
	 */
	public void warteAufDownload() throws Exception {
		long lEnde = System.currentTimeMillis() + 60000;
		// Without an event the loop sleeps; the timer wakes it after 60 s so the deadline is
		// checked again.
		display.timerExec(60000, () -> {});
		while (!istDownloadBGBeendet() && System.currentTimeMillis() < lEnde)
			if (!display.readAndDispatch())
				display.sleep();
		// The end must be set and also noticed within 2 s of being set.
		if (!istDownloadBGBeendet() || System.currentTimeMillis() - downloadEnde > 2000)
			throw new AssertionError("Download-Ende nicht gleich gemeldet: " + getDownloadStatusText());
		// Resets the flag so the next download starts from false.
		setDownloadBGBeendet(false);
		zeigeDownloadEndeMeldung();
	}

	/** Letzte Meldung (oder null). */
	public String letzteMeldung() {
		return meldungen.isEmpty() ? null : meldungen.get(meldungen.size() - 1);
	}
}
