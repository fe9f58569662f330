/*
 * Shows a handbook page in an SWT browser window. The constructor creates the DShell and stores
 * the title and page file name. createInfoMaske or createRegisterMaske then builds the menu set
 * from menuTab, lays out the mask through initMaske and opens the shell. initMaske places a
 * toolbar with a close item above a composite that holds the browser and a cancel button. Escape,
 * the cancel action and zurueckFkt all end in schliessenFkt, which closes the shell and then
 * disposes it.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.tools.BMenues;
import renvotor.tools.bild.BMaskenFelder;
import renvotor.tools.bild.DShell;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class RenvotorInfoBild extends BMaskenFelder {

	private DShell infoShell;
	private String html="<html><head><base href=\"file:renvotor_handbuch/\" ><title>RenvoTor Handbuch</title></head><body><a href=\"Inhalt.htm\">local link</a></body></html>";
	private String infoDateiname;

	/**
	 * One row per mask mode; only the last row lists action ids, mSchliessen for the toolbar item
	 * and mAbbrechen for the button created below.
	 */
	private int[][] menuTab={                      
			{},                                        // Normal: nichts
			{},                                        // Unsichtbar
			{},                                        // Menue: nichts
			{BMenues.mSchliessen,BMenues.mAbbrechen}}; // Nur Toolbar

	/**
	 *  Konstruktor
	 */
	public RenvotorInfoBild(String pTitel, String pDateiname) throws Exception {
		// The shell exists from construction on, but it stays empty until one of the create
		// methods runs. infoDateiname must be set here, because createBild20Info reads it later.
		Bst.log(3,"new Info-Shell");
		infoShell=new DShell();
		infoShell.setText(pTitel);
		infoDateiname=pDateiname;
	}

	/**
	 * Maske erzeugen
	 */
	public void createInfoMaske() throws Exception {
		// menuSet is built before initMaske, so it is in place when initMaske creates the toolbar
		// item and the action button for the ids listed in menuTab.
		menuSet=createMenuSet(menuTab,null);
		infoShell.setTopMaske(initMaske(infoShell.getShell(),""));
		// Shell oeffnen
		infoShell.open(false);
	}

	/**
	 * Register-Maske erzeugen
	 */
	public void createRegisterMaske() throws Exception {
		// The body matches createInfoMaske step for step, so both entry points open the same
		// window.
		menuSet=createMenuSet(menuTab,null);
		infoShell.setTopMaske(initMaske(infoShell.getShell(),""));
		// Shell oeffnen
		infoShell.open(false);
	}

	/**
     * nicht benutzt
     */
	protected void initMaskeUpdate(int pModus, String msg) throws Exception {
	}

	/**
	 * Masken-Objekte einbauen
	 */
	@Override
	protected void initMaske(Composite pParent, String pMsg) throws Exception {
		FormLayout lFL=new FormLayout();
		pParent.setLayout(lFL);

		ToolBar lToolBar=infoShell.createToolBar(pParent);
		createToolItem(lToolBar,BMenues.mSchliessen);

		Composite lC20=createBild20Info(pParent);

		// Attachments at 0 and 100 percent stretch the composite over the whole parent. The second
		// attachment adds a 5 pixel offset.
		configureLayout(lC20,new FormAttachment(0),
				new FormAttachment(0,5),
				new FormAttachment(100),
				new FormAttachment(100));
		// This has to run after createBild20Info, which is where the browser is stored in focus.
		setFocus();
	}

	private Composite createBild20Info(Composite pParent) throws Exception {
		Composite lC=new Composite(pParent,SWT.NONE);
		RowLayout lRL=new RowLayout(SWT.VERTICAL);
		lC.setLayout(lRL);

		Browser lBrowser=new Browser(lC,SWT.NONE);
		lBrowser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				try {
					// Escape closes the window like the close button.
					if (e.character == SWT.ESC) {
						schliessenFkt();
					}
				} catch (Exception kEx) {
					Bst.abbruch(kEx+"");
				}
			}});
		// The browser's preferred size is fixed at 900 by 600 pixels. The pack call below sizes
		// the composite to this plus the button row.
		lBrowser.setLayoutData(new RowData(900,600));

		File lHandbuchFile=new File(Bst.userDir,"handbuch");

		// Stays null when the handbook folder, the requested page and inhalt.html are all missing,
		// so the browser shows the text message instead.
		File lInfoFile=null;
		// Lookup order, for a request of "x.html": first handbuch/x.html, then
		// handbuch/inhalt.html, otherwise no file. If the handbuch folder itself is missing, the
		// file stays null without any further checks.
		if (lHandbuchFile.exists()) {
			// H-Info-Liste testen, notfalls durch Inhalts-Liste ersetzen
			lInfoFile=new File(lHandbuchFile,infoDateiname);
			if (!lInfoFile.exists()) {
				lInfoFile=new File(lHandbuchFile,"inhalt.html");
				if (!lInfoFile.exists())
					lInfoFile=null;
			}
		}

		if (lInfoFile != null) {
			// Going through File.toURI yields a file: URL in which characters such as spaces are
			// escaped, which the browser needs.
			URI lURI=lInfoFile.toURI();
			URL lURL=lURI.toURL();
			lBrowser.setUrl(lURL.toString());
		}
		else
			lBrowser.setText("Das Handbuch kann nicht angezeigt werden");
		// Remembered here so that setFocus can hand the keyboard focus to the browser once the
		// layout is done.
		focus=lBrowser;

		// Buttons
		Composite lCButtons=new Composite(lC,SWT.NONE);
		RowLayout lRl=new RowLayout(SWT.HORIZONTAL);
		lCButtons.setLayout(lRl);

		createActionButton(lCButtons,BMenues.mAbbrechen);

		// Computes the composite's size from its children before initMaske attaches it to the
		// form.
		lC.pack();

		return lC;
	}

	public void schliessenFkt() {
		try {
			// The Shell is fetched before closeShell so that it can still be disposed afterwards.
			Shell lShell=infoShell.getShell();
			infoShell.closeShell(true);
			lShell.dispose();
		} catch (Throwable t) {
			Bst.abbruch("",t);
		}
	}

	/**
	 * Action for the mAbbrechen button; it closes the window in the same way as schliessenFkt.
	 */
	public void abbrechenFkt() {
		try {
			schliessenFkt();
		} catch (Throwable t) {
			Bst.abbruch("",t);
		}
	}

	/**
	 * Button "Zurück" geklickt
	 */
	@Override
	public void zurueckFkt() {
		try {
			schliessenFkt();
		} catch (Throwable t) {
			Bst.abbruch("",t);
		}
	}

	/**
	 * focus is cleared after use, so a second call does nothing.
	 */
	private void setFocus() throws Exception {
		if (focus == null)
			return;
		focus.setFocus();
		focus=null;
	}
}
