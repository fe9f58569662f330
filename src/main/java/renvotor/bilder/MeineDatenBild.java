/*
 * Builds one SWT input mask in four variants: login by user number, login by e-mail, password
 * change and registration. The constructor fixes the variant in bild once. createMaske builds the
 * menu set, calls lesePersoenlicheDaten and then initMaske, which lays out the variant's field
 * block, a row of action buttons and a status line, and fills three of the variants through
 * zeigeDaten. okFkt dispatches on bild to one of four handlers. Each handler checks its fields in
 * order and stops at the first failure with focus and a message, then stores the data, calls the
 * REST client and usually switches to the menu mask. Reset-password, cancel, usage-rules and help
 * are separate entry points.
 */
package renvotor.bilder;

import renvotor.Bst;
import renvotor.RenvotorRestClient;
import renvotor.katalog.Lib;
import renvotor.tools.BMenues;
import renvotor.tools.RenvotorException;
import renvotor.tools.bild.BMaskenFelder;
import renvotor.tools.db.RenvotorDB;

import java.sql.Date;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;

/**
 * Die Klasse MeineDatenBild erzeugt die Componenten fuer die Bilder: Anmeldung, Registrierung
 * und Passwortaenderung der Nutzer des renvotor
 * 
 */
public class MeineDatenBild extends BMaskenFelder {
	
	/**
	 * Codes that callers pass as pFolgeFunktion to the second constructor; its switch maps
	 * LOGIN_MAIL, REGISTER and CHANGE_PW to their screens and sends every other value, LOGIN and
	 * RESET_PW included, to the number login.
	 */
	public static final int LOGIN = 1;
	public static final int LOGIN_MAIL = 2;
	public static final int REGISTER = 3;
	public static final int CHANGE_PW = 5;
	public static final int RESET_PW = 6;
	
	/**
	 * Code handed to the second constructor; stays null when the one-argument constructor is used.
	 */
	private Integer folgeFunktion;
	/**
	 * Screen variant chosen in a constructor and not reassigned afterwards; layout, data display,
	 * OK handling, the extra reset button and the help page all branch on it.
	 */
	private int bild;
	/**
	 * The private screen numbers equal the public codes (1, 2, 3, 5), so the constructor switch
	 * translates value for value, e.g. CHANGE_PW 5 gives bildChangePW 5.
	 */
	private static final int bildLogin = 1;
	private static final int bildLoginMail = 2;
	private static final int bildRegister = 3;
	private static final int bildChangePW = 5;
	
	/**
	 * Address read by resetPWFkt; kept apart from eMailAdresse, which the login handlers fill.
	 */
	private String mailAdresse;
	
	/**
	 * Widgets of the registration screen, created only by createBild20Register; okRegister copies
	 * their text into the reg* string fields further down.
	 */
	private Text regAnredeText;
	private Text regVorNameText;
	private Text regNachNameText;
	private Text regGeburtsdatumText;
	private Text regTelefonText;
	private Text regEMailAdresseText;
	
	private Text regAdresszusatzText;
	private Text regStrasseText;
	private Text regPlzText;
	private Text regOrtText;
	private Text regLandText;
	
	/**
	 * Each loan-type box is created only when cTx.getLibNrMitTypWerkNr does not return -1 for its
	 * work type, so any of them may be null and okRegister checks for null before reading the
	 * selection.
	 */
	private Button regDaisyCheckButton;
	private Button regDaisyDownloadCheckButton;
	private Button regBrailleCheckButton;
	private Button regFilmCheckButton;
	
    /**
     * This radio pair is created only when Bst.inst is not BHB; otherwise both stay null.
     */
    private Button regPunktschriftJa;
    private Button regPunktschriftNein;
	
	private Button regNutzungsordnungButton;
	private Button regOkCheckButton;
	
	/**
	 * Values copied from the registration widgets after every check has passed and then passed as
	 * strings to Bst.restClient.register.
	 */
	private String regAnrede;
	private String regVorname;
	private String regNachname;
	private java.sql.Date regGeburtsdatum;
	private String regTelefon, regEMailAdresse, regPasswort, regPasswortNeu1, regPasswortNeu2;
	private String regAdresszusatz,	regStrasse, regPlz, regOrt, regLand;
	private String regAusleihe, regPunktschrift;
	
	/**
	 * Four rows of menu codes, given both to createMenuSet and to createMaskenMenuBar; the first
	 * row holds back plus a toolbar separator, the fourth holds OK, cancel, usage rules and
	 * password reset.
	 */
	private int[][] menuTab = {
			{ BMenues.mZurueck, BMenues.mToolbarTrenner }, 
			{},
			{},
			{ BMenues.mOkEnter, BMenues.mAbbrechen, BMenues.mNutzungsordnung, BMenues.mResetPassword }
		};
	
	
	/**
	 * Konstruktion der Klasse MeineDatenBild mit dem Ubergabeparameter:
	 * @param pTitel Überschrift fur unser Fenster
	*/
	public MeineDatenBild(String pTitel) throws Exception {
		// The one-argument form always opens the number login screen and leaves folgeFunktion
		// null.
		super(pTitel);
		bild = bildLogin;
	}
	public MeineDatenBild(String pTitel, Integer pFolgeFunktion) throws Exception {
		super(pTitel);
		folgeFunktion = pFolgeFunktion;
		// Translates the requested function into a screen; anything not listed falls to the number
		// login.
		switch(pFolgeFunktion) {
			case LOGIN_MAIL: bild = bildLoginMail; break;
			case REGISTER: bild = bildRegister; break;
			case CHANGE_PW: bild = bildChangePW; break;
			default: bild = bildLogin; break;
		}
	}
	
	
	/**
	 * Order matters: menuSet must exist and lesePersoenlicheDaten must have run before initMaske
	 * creates the widgets, because the layout step calls zeigeDaten to copy values into them.
	 */
	public void createMaske() throws Exception {
		menuSet = createMenuSet(menuTab, null);
		lesePersoenlicheDaten();
		initMaske("Bitte Daten eingeben / \u00e4ndern");
	}
	
	/**
	 * Called to rebuild the mask with a new mode and status message; the shell is switched first,
	 * then modus is set, then the widgets are rebuilt.
	 */
	protected void initMaskeUpdate(int pModus, String pMsg) throws Exception {
		cTx.shellToAltShell();
		modus = pModus;
		initMaske(pMsg);
	}
	
	
	/**
	 * Attaches three composites in a FormLayout: the field block sits 10 pixels below the top edge
	 * at full width; the button row sits 15 pixels under the field block and 10 pixels above the
	 * status area; the status area is pinned to the left, right and bottom edges.
	 */
	@Override
	protected void initMaske(Composite pParent, String pMsg) throws Exception {
		
		FormLayout lFL = new FormLayout();
		pParent.setLayout(lFL);
		
		Control lCLast = null;
		
		Composite lC20 = null;
		// The registration screen skips zeigeDaten: its widgets start empty, with the country
		// prefilled, and the default branch of zeigeDaten writes into number-login fields that
		// this screen does not create.
		switch(bild) {
			case bildLogin: 
				lC20 = createBild20MeineDaten(pParent, bildAendern); 
				zeigeDaten();
				break;
			case bildLoginMail: 
				lC20 = createBild25LoginMail(pParent, bildAendern); 
				zeigeDaten();
				break;
			case bildRegister: 
				lC20 = createBild20Register(pParent, bildAendern); 
				break;
			case bildChangePW: 
				lC20 = createBild27ChangePW(pParent, bildAendern); 
				zeigeDaten();
				break;
			// Guards against a screen number outside the four known variants.
			default: throw new RenvotorException("Bild: " + bild);
		}
		
		// Button row and status area are created before any attachment is set, because the bottom
		// edge of the button row is attached to the status area.
		Composite lC30 = createBild30Buttons(pParent); 
		Composite lC90 = createBild90StyledStatus(pParent);
		
		configureLayout(lC20, new FormAttachment(0, 0), new FormAttachment(0, 10),
				new FormAttachment(100, 0), null);
		lCLast = lC20;
		configureLayout(lC30, new FormAttachment(0, 0), new FormAttachment(lCLast, 15), 
				null, new FormAttachment(lC90, -10));
		lCLast = lC30;
	
		// Removes the caret from the status text, so it shows messages without a text cursor.
		styledStatusText.setCaret(null);
		configureLayout(lC90, new FormAttachment(0, 0), null,
				new FormAttachment(100, 0), new FormAttachment(100, 0));
		// The message is set before setFocus runs, so that when no field focus is requested the
		// status text with this message receives focus.
		styledStatusText.setText(pMsg);
		setFocus();

		// The menu bar is built last from the same menuTab that createMaske turned into menuSet.
		createMaskenMenuBar(menuTab);
	}

	
	/**
	 * Two-column grid: a label on the left and a text on the right for each field, with a trailing
	 * "*" marking the entries okLogin requires. The label column is 200 wide and most text fields
	 * ask for 800. The salutation row and the four address rows depend on bild not being
	 * bildLogin.
	 */
	private Composite createBild20MeineDaten(Composite pParent, boolean aendern) throws Exception {
	
		Composite lC = new Composite(pParent, SWT.NONE);
		GridLayout lGL = new GridLayout(2, false);
		lC.setLayout(lGL);
		int lBreite = 800;
		
		Label lLabel = null;
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pNutzerNummer") + "*");
	    GridData lSpalte1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
	    lSpalte1.widthHint = 200;
	    lLabel.setLayoutData(lSpalte1);
		nutzerNummerText = createText(lC, SWT.BORDER, 
				"", aendern);
		// nur Ziffern zulassen
		nutzerNummerText.addListener (SWT.Verify, new Listener () {
			public void handleEvent (Event e) {
				String string = e.text;
				char [] chars = new char [string.length ()];
				string.getChars (0, chars.length, chars, 0);
				for (int i=0; i<chars.length; i++) {
					if (!('0' <= chars [i] && chars [i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
	    // The user number needs only a short field, so its width hint is 120 instead of 800.
	    GridData lSpalte2 = new GridData(GridData.FILL_HORIZONTAL);
	    lSpalte2.widthHint = 120;
	    nutzerNummerText.setLayoutData(lSpalte2);
		
		if (bild != bildLogin) {
		    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pAnrede") + "*");
		    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
			anredeText = createText(lC, SWT.BORDER, 
					"", aendern);
			anredeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			((GridData) anredeText.getLayoutData()).widthHint = lBreite;
		}
		
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pVorName") + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		vorNameText = createText(lC, SWT.BORDER, 
				"", aendern);
		vorNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) vorNameText.getLayoutData()).widthHint = lBreite;

	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pNachName") + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		nachNameText = createText(lC, SWT.BORDER, 
				"", aendern);
		nachNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) nachNameText.getLayoutData()).widthHint = lBreite;
		
		// The birth date carries "*" on the number login, matching okLogin, which refuses an empty
		// date.
		if (bild == bildLogin) {
		    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pGeburtsdatum") + "* (tt.mm.jjjj)");
		} else {
		    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pGeburtsdatum") + " (tt.mm.jjjj)");
		}
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		geburtsdatumText = createText(lC, SWT.BORDER, 
				"", aendern);
		geburtsdatumText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) geburtsdatumText.getLayoutData()).widthHint = lBreite;

	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pEMailAdresse"));
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		eMailAdresseText = createText(lC, SWT.BORDER, 
				"", aendern);
		eMailAdresseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) eMailAdresseText.getLayoutData()).widthHint = lBreite;

		if (bild != bildLogin) {
		    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pAdressZeile1") + "*");
		    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
			
			adressZeile1Text = createText(lC, SWT.BORDER, 
					"", aendern);
			adressZeile1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			((GridData) adressZeile1Text.getLayoutData()).widthHint = lBreite;

		    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pAdressZeile2") + "*");
		    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
			
			adressZeile2Text = createText(lC, SWT.BORDER, 
					"", aendern);
			adressZeile2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			((GridData) adressZeile2Text.getLayoutData()).widthHint = lBreite;
	
		    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pAdressZeile3"));
		    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
			
			adressZeile3Text = createText(lC, SWT.BORDER, 
					"", aendern);
			adressZeile3Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			((GridData) adressZeile3Text.getLayoutData()).widthHint = lBreite;

		    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pAdressZeile4"));
		    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
			
			adressZeile4Text = createText(lC, SWT.BORDER, 
					"", aendern);
			adressZeile4Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			((GridData) adressZeile4Text.getLayoutData()).widthHint = lBreite;
		}
		
		lC.pack();
		
		return lC;
	}
	
	/**
	 * E-mail login screen: the label column is 150 wide and the address field is left-aligned with
	 * a width hint of 300. SWT.PASSWORD masks the typed password.
	 */
	private Composite createBild25LoginMail(Composite pParent, boolean aendern) throws Exception {
		Composite lC = new Composite(pParent, SWT.NONE);
		GridLayout lGL = new GridLayout(2, false);
		lC.setLayout(lGL);
		int lBreite = 800;
		
		Label lLabel = null;
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pEMailAdresse") );
	    GridData lSpalte1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
	    lSpalte1.widthHint = 150;
	    lLabel.setLayoutData(lSpalte1);
		eMailAdresseText = createText(lC, SWT.BORDER, 
				"", aendern);
	    GridData lSpalte2 = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
	    lSpalte2.widthHint = 300;
	    eMailAdresseText.setLayoutData(lSpalte2);

	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pPasswort"));
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		passwortText = createText(lC, SWT.BORDER | SWT.PASSWORD, 
				"", aendern);
		passwortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) passwortText.getLayoutData()).widthHint = lBreite;
		
		lC.pack();
		
		return lC;
	}
	
	/**
	 * Password change screen: three masked fields, for the old password and for the new one
	 * entered twice, which okChangePW compares.
	 */
	private Composite createBild27ChangePW(Composite pParent, boolean aendern) throws Exception {
		Composite lC = new Composite(pParent, SWT.NONE);
		GridLayout lGL = new GridLayout(2, false);
		lC.setLayout(lGL);
		int lBreite = 800;
		
		Label lLabel = null;
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pAltesPasswort") );
	    GridData lSpalte1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
	    lSpalte1.widthHint = 200;
	    lLabel.setLayoutData(lSpalte1);
		passwortText = createText(lC, SWT.BORDER | SWT.PASSWORD, 
				"", aendern);
		passwortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    GridData lSpalte2 = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
	    lSpalte2.widthHint = 300;
	    // setLayoutData replaces the FILL_HORIZONTAL data set just above, so the old-password
	    // field ends up left-aligned with a width hint of 300.
	    passwortText.setLayoutData(lSpalte2);

	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pNeuesPasswort1"));
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		passwortNeu1Text = createText(lC, SWT.BORDER | SWT.PASSWORD, 
				"", aendern);
		passwortNeu1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) passwortNeu1Text.getLayoutData()).widthHint = lBreite;
		
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pNeuesPasswort2"));
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		passwortNeu2Text = createText(lC, SWT.BORDER | SWT.PASSWORD, 
				"", aendern);
		passwortNeu2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) passwortNeu2Text.getLayoutData()).widthHint = lBreite;
		
		lC.pack();
		
		return lC;
	}
	
	/**
	 * Registration screen: about a dozen labelled fields, a group of loan-type check boxes, an
	 * optional braille-print choice, a usage-rules button and a consent box. Labels ending in "*"
	 * mark the fields okRegister checks; the address supplement is the only optional text field.
	 */
	private Composite createBild20Register(Composite pParent, boolean aendern) throws Exception {
	
		Composite lC = new Composite(pParent, SWT.NONE);
		GridLayout lGL = new GridLayout(2, false);
		lC.setLayout(lGL);
		int lBreite = 800;
		
	    Label lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pAnrede") + "*");
	    GridData lSpalte1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
	    lSpalte1.widthHint = 100;
	    lLabel.setLayoutData(lSpalte1);
	    GridData lSpalte2 = new GridData(GridData.FILL_HORIZONTAL);
	    lSpalte2.widthHint = 80;
		regAnredeText = createText(lC, SWT.BORDER, 
				"", aendern);
		regAnredeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regAnredeText.getLayoutData()).widthHint = lBreite;
		
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pVorName") + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regVorNameText = createText(lC, SWT.BORDER, 
				"", aendern);
		regVorNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regVorNameText.getLayoutData()).widthHint = lBreite;

	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pNachName") + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regNachNameText = createText(lC, SWT.BORDER, 
				"", aendern);
		regNachNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regNachNameText.getLayoutData()).widthHint = lBreite;
		
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pGeburtsdatum") + "* (tt.mm.jjjj)");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regGeburtsdatumText = createText(lC, SWT.BORDER, 
				"", aendern);
		regGeburtsdatumText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regGeburtsdatumText.getLayoutData()).widthHint = lBreite;

	    lLabel = createLabel(lC, SWT.LEFT, "Telefon" + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regTelefonText = createText(lC, SWT.BORDER, 
				"", aendern);
		regTelefonText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regTelefonText.getLayoutData()).widthHint = lBreite;
		
	    lLabel = createLabel(lC, SWT.LEFT, cTx.gS("pEMailAdresse") + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regEMailAdresseText = createText(lC, SWT.BORDER, 
				"", aendern);
		regEMailAdresseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regEMailAdresseText.getLayoutData()).widthHint = lBreite;

		lLabel = createLabel(lC, SWT.LEFT, "Adresszusatz");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regAdresszusatzText = createText(lC, SWT.BORDER, 
				"", aendern);
		regAdresszusatzText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regAdresszusatzText.getLayoutData()).widthHint = lBreite;
			
		lLabel = createLabel(lC, SWT.LEFT, "Strasse" + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regStrasseText = createText(lC, SWT.BORDER, 
				"", aendern);
		regStrasseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regStrasseText.getLayoutData()).widthHint = lBreite;
			
		lLabel = createLabel(lC, SWT.LEFT, "Postleitzahl" + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regPlzText = createText(lC, SWT.BORDER, 
				"", aendern);
		regPlzText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regPlzText.getLayoutData()).widthHint = lBreite;
			
		lLabel = createLabel(lC, SWT.LEFT, "Ort" + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		regOrtText = createText(lC, SWT.BORDER, 
				"", aendern);
		regOrtText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regOrtText.getLayoutData()).widthHint = lBreite;
			
		lLabel = createLabel(lC, SWT.LEFT, "Land" + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		// The country is prefilled with "Deutschland", so okRegister's country check passes unless
		// the user clears the field.
		regLandText = createText(lC, SWT.BORDER, 
				"Deutschland", aendern);
		regLandText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regLandText.getLayoutData()).widthHint = lBreite;
			
		lLabel = createLabel(lC, SWT.LEFT, "Werktyp" + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));

		// The group holds one check box per available work type; Daisy gets two boxes, one for
		// loan and one for download.
		Group lCWerktyp = new Group(lC, SWT.SHADOW_NONE);
		lCWerktyp.setText("Was möchten Sie ausleihen?");
		// With the large-font setting on, the group title uses Bst.grosserFontLabel.
		if (cTx.getGrosseSchrift()) lCWerktyp.setFont(Bst.grosserFontLabel);
		lCWerktyp.setLayout(new RowLayout(SWT.HORIZONTAL));
		if (cTx.getLibNrMitTypWerkNr(Bst.typWerkNrDaisy) != -1) {
			regDaisyCheckButton = createCheckButton(lCWerktyp, "Ich möchte Daisy-Hörbücher ausleihen", false);
			regDaisyDownloadCheckButton = createCheckButton(lCWerktyp, "Ich möchte Daisy-Hörbücher herunterladen", false);
		}
		if (cTx.getLibNrMitTypWerkNr(Bst.typWerkNrBraille) != -1) {
			regBrailleCheckButton = createCheckButton(lCWerktyp, "Ich möchte Braille-Bücher ausleihen", false);
		}
		if (cTx.getLibNrMitTypWerkNr(Bst.typWerkNrFilm) != -1) {
			regFilmCheckButton = createCheckButton(lCWerktyp, "Ich möchte Hörfilme ausleihen", false);
		}
		lCWerktyp.pack();
	    lCWerktyp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) lCWerktyp.getLayoutData()).widthHint = lBreite;
		
        // For BHB the braille-print row is left out; okRegister then sends "nein". Otherwise
        // "nein" starts preselected.
        if (Bst.inst != Bst.Inst.BHB) {
    		lLabel = createLabel(lC, SWT.LEFT, "Punktschriftaufdruck");
    		lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
    		Group lCPunktschrift = new Group(lC, SWT.SHADOW_NONE);
    		lCPunktschrift.setText("Punktschrift auf CD-Briefen");
    		if (cTx.getGrosseSchrift()) lCPunktschrift.setFont(Bst.grosserFontLabel);
    		lCPunktschrift.setLayout(new RowLayout(SWT.HORIZONTAL));
    		regPunktschriftJa = createRadioButton(lCPunktschrift, "ja", false);
    		regPunktschriftNein = createRadioButton(lCPunktschrift, "nein", true);
    		lCPunktschrift.pack();
    	    lCPunktschrift.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		((GridData) lCPunktschrift.getLayoutData()).widthHint = lBreite;
        }
        
        lLabel = createLabel(lC, SWT.LEFT, "Nutzungsordnung");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));

		// Uses the same menu code, mNutzungsordnung, as the fourth menu row, so the button and the
		// menu entry trigger the same action.
		regNutzungsordnungButton =	createActionButton(lC, BMenues.mNutzungsordnung);
		
		regNutzungsordnungButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regNutzungsordnungButton.getLayoutData()).widthHint = lBreite;
	        
	    lLabel = createLabel(lC, SWT.LEFT, "Einverständnis" + "*");
	    lLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1));
		
		// Consent box; okRegister refuses to send the registration while it is unticked.
		regOkCheckButton = createCheckButton(lC, "Ich habe die entsprechende Nutzungsordnung " +
				"gelesen und erkläre mich damit einverstanden", false);
	    regOkCheckButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) regOkCheckButton.getLayoutData()).widthHint = lBreite;
		
		lC.pack();
		
		return lC;
	}
	
	
	/**
	 * Button row with OK and cancel, plus a password-reset button on the e-mail login screen only.
	 */
	private Composite createBild30Buttons(Composite pParent) throws Exception {
	
		Composite lC = new Composite(pParent, SWT.NONE);
		RowLayout lRl = new RowLayout(SWT.HORIZONTAL);
		lC.setLayout(lRl);

		createActionButton(lC, BMenues.mOkEnter);
		createActionButton(lC, BMenues.mAbbrechen);
		// Only the e-mail login screen gets the extra action button mResetPassword.
		if (bild == bildLoginMail) createActionButton(lC, BMenues.mResetPassword);
		return lC;
	}
	
	
	/**
	 * Copies stored user values into the widgets of the current screen. The e-mail login fills the
	 * address, and the password only when it is not null. The password change leaves all fields
	 * empty. The default branch serves the number login.
	 */
	private void zeigeDaten() throws Exception {
		switch(bild) {
			case bildLoginMail:
				eMailAdresseText.setText(eMailAdresse);
				if (passwort != null) passwortText.setText(passwort);
				break;
			case bildChangePW:
				break;
			default:
				// Concatenating with "" turns the number into text, so a value of 0 shows as "0".
				nutzerNummerText.setText("" + nutzerNr);
				if (bild != bildLogin) anredeText.setText(anrede);
				vorNameText.setText(vorname);
				nachNameText.setText(nachname);
				// A missing birth date shows as an empty field; otherwise Bst.getDatumStr formats
				// it.
				if (geburtsdatum == null) 
					geburtsdatumText.setText("");
				else
					geburtsdatumText.setText(Bst.getDatumStr(geburtsdatum));
				eMailAdresseText.setText(eMailAdresse);
				if (bild != bildLogin) {
					adressZeile1Text.setText(adressZeile1);
					adressZeile2Text.setText(adressZeile2);
					adressZeile3Text.setText(adressZeile3);
					adressZeile4Text.setText(adressZeile4);
				}
		}
	}
	

	/**
	 * Validation failures return normally after a message; any exception or error thrown by a
	 * handler or by the client calls it makes goes to Bst.abbruch.
	 */
	public void okFkt() {
		try {
			switch(bild) {
				case bildLogin: okLogin(); break;
				case bildLoginMail: okLoginMail(); break;
				case bildRegister: okRegister(); break;
				case bildChangePW: okChangePW(); break;
				default: throw new RenvotorException("Bild: " + bild);
			}
		} catch (Throwable t) {
			Bst.abbruch("", t);
		}
	}
	
	/**
	 * Checks user number, first name, last name and birth date for empty text, in that order; the
	 * first empty one gets focus and its message, and nothing is stored.
	 */
	private void okLogin() throws Exception {
			
		String s = nutzerNummerText.getText();
		if (s.length() == 0) {
			nutzerNummerText.setFocus();
			meldung(cTx.gS("pNutzerFehlt"));
			return;
		}
		
		s = vorNameText.getText();
		if (s.length() == 0) {
			vorNameText.setFocus();
			meldung(cTx.gS("pVorNameFehlt"));
			return;
		}

		s = nachNameText.getText();
		if (s.length() == 0) {
			nachNameText.setFocus();
			meldung(cTx.gS("pNachNameFehlt"));
			return;
		}

		s = geburtsdatumText.getText();
		if (s.length() == 0) {
			geburtsdatumText.setFocus();
			meldung(cTx.gS("pGeburtsdatumFehlt"));
			return;
		}

		
		
		nutzerNr = 0;
		s = nutzerNummerText.getText();
		if (s != null && s.length() > 0) {
			// The verify listener allows only digits, but a number beyond the int range still
			// makes parseInt throw, e.g. 99999999999, and okFkt passes that to Bst.abbruch.
			nutzerNr = Integer.parseInt(s);
		}
		vorname = vorNameText.getText();
		nachname = nachNameText.getText();
		s = geburtsdatumText.getText();
		if (s != null && s.length() > 0) {
			java.util.Date lDatum = null;
			
			// A parse failure and a date after Bst.heute both give the same format message and
			// keep focus on the date field.
			try {
				lDatum = Bst.df_ttmmjjjj.parse(geburtsdatumText.getText());
			} catch (Exception gebEx) {
				lDatum = null;
			}
			if (lDatum == null) {
				geburtsdatumText.setFocus();
				meldung("Geburtsdatum im format: tt.mm.jjjj eingeben.");
				return;
			}
			// Converts to java.sql.Date with the same millisecond value, for storage through the
			// user object.
			geburtsdatum = new Date(lDatum.getTime());
			if (geburtsdatum.after(Bst.heute)) {
				geburtsdatumText.setFocus();
				meldung("Geburtsdatum im format: tt.mm.jjjj eingeben.");
				return;
			}
		} else {
			geburtsdatum = null;
		}
		eMailAdresse = eMailAdresseText.getText();
		
		// The entered values are written to the user object, stored, committed and reread before
		// cTx.login runs, so the login works with the saved data.
		cTx.getNutzer().setNutzNr(nutzerNr);
		cTx.getNutzer().setVorname(vorname);
		cTx.getNutzer().setNachname(nachname);
		cTx.getNutzer().setGeburtsdatum(geburtsdatum);
		cTx.getNutzer().setEMail(eMailAdresse);
		cTx.getNutzer().speichernDB();
		RenvotorDB.commit();
		cTx.leseNutzer();
		
		int lStatus = cTx.login(); 
		// Both outcomes open the menu mask; only statusOK also calls setNutzerImmerAnmelden.
		if (lStatus == RenvotorRestClient.statusOK) {
			cTx.setNutzerImmerAnmelden();
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);	
		} else {
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);	
		}
	}
	/**
	 * Requires e-mail and password, stores them and rereads the user the same way as okLogin, then
	 * calls cTx.loginMail.
	 */
	private void okLoginMail() throws Exception {
			
		String s = eMailAdresseText.getText();
		if (s.length() == 0) {
			eMailAdresseText.setFocus();
			meldung(cTx.gS("pMailFehlt"));
			return;
		}
		
		s = passwortText.getText();
		if (s.length() == 0) {
			passwortText.setFocus();
			meldung(cTx.gS("pPasswortFehlt"));
			return;
		}

		eMailAdresse = eMailAdresseText.getText();
		passwort = passwortText.getText();
		
		cTx.getNutzer().setEMail(eMailAdresse);
		cTx.getNutzer().setPasswort(passwort);
		
		cTx.getNutzer().speichernDB();
		RenvotorDB.commit();
		cTx.leseNutzer();
		
		int lStatus = cTx.loginMail(); 
		if (lStatus == RenvotorRestClient.statusOK) {
			cTx.setNutzerImmerAnmelden();
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);	
		} else if (lStatus == RenvotorRestClient.status486) {
			meldung("Bitte fordern Sie ein neues Passwort " +
					"mit dem Schalter Passwort vergessen an.");
		} else {
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);	
		}
	}
	/**
	 * Checks old password, new password and repetition for empty text in that order, then requires
	 * both new entries to match; a mismatch clears both new fields and focuses the first.
	 */
	private void okChangePW() throws Exception {
		
		String s = passwortText.getText();
		if (s.length() == 0) {
			passwortText.setFocus();
			meldung(cTx.gS("pAltesPasswortFehlt"));
			return;
		}

		s = passwortNeu1Text.getText();
		if (s.length() == 0) {
			passwortNeu1Text.setFocus();
			meldung(cTx.gS("pNeuesPasswort1Fehlt"));
			return;
		}

		s = passwortNeu2Text.getText();
		if (s.length() == 0) {
			passwortNeu2Text.setFocus();
			meldung(cTx.gS("pNeuesPasswort2Fehlt"));
			return;
		}

		if (!passwortNeu1Text.getText().equals(
				 passwortNeu2Text.getText()	)) {
			passwortNeu1Text.setText("");
			passwortNeu2Text.setText("");
			passwortNeu1Text.setFocus();
			meldung(cTx.gS("pNeuesPasswortUngleich"));
			return;
		}

		passwort = passwortText.getText();
		String lPasswortNeu1 = passwortNeu1Text.getText();
		String lPasswortNeu2 = passwortNeu2Text.getText();

		// A null return from changePW means success: the new password is stored, committed and
		// reread, and loginMail is called again. Any other string is shown as the error text. The
		// menu mask opens in both cases.
		String lMsg = Bst.restClient.changePW(passwort, lPasswortNeu1);
		if (lMsg == null) {
			cTx.getNutzer().setPasswort(lPasswortNeu1);
			cTx.getNutzer().speichernDB();
			RenvotorDB.commit();
			cTx.leseNutzer();
			cTx.loginMail();
			meldung("Ihr Passwort ist geändert");
		} else {
			meldung("Fehler: " + lMsg + "\nIhr Passwort ist nicht geändert");
		}
		cTx.zeigeNeuesBild(Bst.bMenuBildMaske);	
	}
	
	/**
	 * Reads the address from eMailAdresseText, which the e-mail login screen creates along with
	 * the reset button. It logs the request at level 3 and stops with a message if the address is
	 * empty. Only an answer of SWT.YES to the confirmation goes on to Bst.restClient.resetPW,
	 * where null means the request was accepted.
	 */
	public void resetPWFkt() {
		try {
			mailAdresse = eMailAdresseText.getText();
			cTx.log(3, "resetPW: " + mailAdresse + " " + Bst.inst);
			
			if (mailAdresse.length() == 0) {
				eMailAdresseText.setFocus();
				meldung(cTx.gS("pMailFehlt"));
				return;
			}
			

			String lMsg = "Soll Ihr Passwort zurückgesetzt werden?";
			int lRes = frage(lMsg, "Passwort");
			if (lRes != SWT.YES) return;
			
			lMsg = Bst.restClient.resetPW(mailAdresse);
			if (lMsg == null) {
				meldung("Ihr Passwort wird zurückgesetzt. In Kürze erhalten Sie" +
						" eine Mail mit einem Link zum Zurücksetzen Ihres Passworts.");
			} else {
				meldung("Fehler: " + lMsg + "\nIhr Passwort ist nicht geändert");
			}

			eMailAdresseText.setFocus();
		} catch (Throwable e) {
			Bst.abbruch("", e);
		}
	}
	
	/**
	 * Checks, in order: salutation, first name, last name, birth date present and parseable,
	 * telephone, e-mail, street, postal code, city and country, then at least one loan type, then
	 * consent. The first failure sets focus where possible, shows its message and returns without
	 * contacting the server.
	 */
	private void okRegister() throws Exception {
			
		String s = regAnredeText.getText();
		if (s.length() == 0) {
			regAnredeText.setFocus();
			meldung(cTx.gS("pAnredeFehlt"));
			return;
		}
		
		s = regVorNameText.getText();
		if (s.length() == 0) {
			regVorNameText.setFocus();
			meldung(cTx.gS("pVorNameFehlt"));
			return;
		}

		s = regNachNameText.getText();
		if (s.length() == 0) {
			regNachNameText.setFocus();
			meldung(cTx.gS("pNachNameFehlt"));
			return;
		}

		s = regGeburtsdatumText.getText();
		if (s.length() == 0) {
			regGeburtsdatumText.setFocus();
			meldung(cTx.gS("pGeburtsdatumFehlt"));
			return;
		}
		// The result is discarded; this parse only rejects bad text, and the value is parsed again
		// once every check has passed.
		try {
			Bst.df_ttmmjjjj.parse(regGeburtsdatumText.getText());
		} catch (Exception e) {
			regGeburtsdatumText.setFocus();
			meldung("Format des Geburtsdatums ist falsch");
			return;
		}

		s = regTelefonText.getText();
		if (s.length() == 0) {
			regTelefonText.setFocus();
			meldung("Bitte Ihre Telefonnummer eingeben");
			return;
		}

		s = regEMailAdresseText.getText();
		if (s.length() == 0) {
			regEMailAdresseText.setFocus();
			meldung("Bitte Ihre E-Mail-Adresse eingeben");
			return;
		}

		s = regStrasseText.getText();
		if (s.length() == 0) {
			regStrasseText.setFocus();
			meldung("Bitte Ihre Strasse eingeben");
			return;
		}

		s = regPlzText.getText();
		if (s.length() == 0) {
			regPlzText.setFocus();
			meldung("Bitte Ihre Postleitzahl eingeben");
			return;
		}

		s = regOrtText.getText();
		if (s.length() == 0) {
			regOrtText.setFocus();
			meldung("Bitte Ihren Ort eingeben");
			return;
		}

		s = regLandText.getText();
		if (s.length() == 0) {
			regLandText.setFocus();
			meldung("Bitte Land eingeben");
			return;
		}
		boolean lAusleihWunsch = false;
		boolean lAusleiheDaisy = false;
		boolean lDownloadDaisy = false;
		boolean lAusleiheBraille = false;
		boolean lAusleiheFilm = false;
		
		if (regDaisyCheckButton != null && regDaisyCheckButton.getSelection()) {
			lAusleiheDaisy = true;
			lAusleihWunsch = true;
		}
		if (regDaisyDownloadCheckButton != null && regDaisyDownloadCheckButton.getSelection()) {
			lDownloadDaisy = true;
			lAusleihWunsch = true;
		}
		if (regBrailleCheckButton != null && regBrailleCheckButton.getSelection()) {
			lAusleiheBraille = true;
			lAusleihWunsch = true;
		}
		if (regFilmCheckButton != null && regFilmCheckButton.getSelection()) {
			lAusleiheFilm = true;
			lAusleihWunsch = true;
		}
		// When no box is ticked, including when no loan-type box was created at all, registration
		// stops here.
		if (!lAusleihWunsch) {
			meldung("Bitte wählen Sie aus, was Sie ausleihen möchten");
			return;
		}
		
		if (!regOkCheckButton.getSelection()) {
			regOkCheckButton.setFocus();
			meldung("Bitte lesen Sie die Nutzungsordnung " +
					"und erklären sich damit einverstanden");
			return;
		}

		regAnrede = regAnredeText.getText();
		regVorname = regVorNameText.getText();
		regNachname = regNachNameText.getText();
		java.util.Date lDatum = null;
		// Cannot fail at this point, since the same text already parsed during the checks.
		lDatum = Bst.df_ttmmjjjj.parse(regGeburtsdatumText.getText());
		regGeburtsdatum = new Date(lDatum.getTime());
		regTelefon = regTelefonText.getText();
		regEMailAdresse = regEMailAdresseText.getText();
		regAdresszusatz = regAdresszusatzText.getText();
		// An empty address supplement is sent as "-".
		if (regAdresszusatz == null || regAdresszusatz.length() == 0) regAdresszusatz = "-";
		
		regStrasse = regStrasseText.getText();
		regPlz = regPlzText.getText();
		regOrt = regOrtText.getText();
		regLand = regLandText.getText();
		
		// Joins the chosen loan types with " und "; lUnd becomes " und " after the first chosen
		// type. Example: Daisy and Film ticked gives "Daisy und Film", only Braille gives
		// "Braille".
		regAusleihe = "";
		String lUnd = "";
		if (lAusleiheDaisy) {
			regAusleihe = "Daisy";
			lUnd = " und ";
		}
		if (lDownloadDaisy) {
			regAusleihe = regAusleihe + lUnd + "Download";
			lUnd = " und ";
		}
		if (lAusleiheBraille) {
			regAusleihe = regAusleihe + lUnd + "Braille";
			lUnd = " und ";
		}
		if (lAusleiheFilm) {
			regAusleihe = regAusleihe + lUnd + "Film";
		}
        // The && short-circuits, so the radio button is not read for BHB, which is
        // sent as "nein".
        if (Bst.inst != Bst.Inst.BHB 
        		&& regPunktschriftJa.getSelection()	) {
        	regPunktschrift = "ja";
            } else {
        	regPunktschrift = "nein";
        }

		// A true return shows the success message and opens the menu mask; false leaves the screen
		// open with all entries kept, so the user can try again.
		if (Bst.restClient.register(regAnrede, regVorname, regNachname, Bst.getDatumStr(regGeburtsdatum),
				regTelefon, regEMailAdresse, regAdresszusatz, regStrasse,
				regPlz, regOrt, regLand, regAusleihe, regPunktschrift)) {
			meldung("Registrierungswunsch ist übermittelt");
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);
		} else {
			meldung("Registrierungswunsch konnte nicht übermittelt werden");
		}
	}

	
	/**
	 * Returns to the menu mask without reading or storing anything from the screen.
	 */
	public void abbrechenFkt() {
		try {
			cTx.zeigeNeuesBild(Bst.bMenuBildMaske);	
		} catch (Throwable e) {
			Bst.abbruch("", e);
		}
	}
	
	
	
	/**
	 * Opens the usage-rules address of the library from cTx.getAktLib in a browser and keeps this
	 * mask open, so the consent box can be ticked afterwards.
	 */
	public void zeigeNutzungsordnungFkt() {
		try {
			Lib lLib = cTx.getAktLib();
			String lURL = lLib.getLibNutzungsordnungURL();
			cTx.startBrowser(lURL);
			meldung("Die Benutzungsordnung wird in einem anderen Fenster Angezeigt.\n" +
					"Lesen Sie die Benutzungsordnung und kehren Sie danach zu diesem Bild zurück.");
		} catch (Throwable e) {
			Bst.abbruch("", e);
		}
	}
	
	
	
	/**
	 * The registration screen gets its own help page; the other three screens share one.
	 */
	@Override
	public void zeigeHilfe() {
		try {
			if (bild == bildRegister) 
				cTx.zeigeInfoBild("registrierung.html");
			else
				cTx.zeigeInfoBild("meinedaten.html");
		} catch (Throwable e) {
			Bst.abbruch("", e);
		}
	}

	
	
	/**
	 * Uses the widget stored in focus, or the status text when none was set. It then resets focus
	 * to null, so a later rebuild falls back to the status text unless a new target is set.
	 */
	private void setFocus() throws Exception {
		if (focus == null)
			focus = styledStatusText;
		
		focus.setFocus();
		focus = null;
	}
}
