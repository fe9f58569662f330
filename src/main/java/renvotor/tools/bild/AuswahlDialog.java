/*
 * Shows a modal SWT dialog with an optional read-only hint above a multi-select list of the given
 * strings. open builds the widgets, runs its own event loop until one of the buttons disposes the
 * shell, and then returns the result field that the button listener filled. OK yields the selected
 * indices, Abbrechen a one-element array holding -1.
 */
package renvotor.tools.bild;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog zur Auswahl von Einträgen aus einer Liste
 * 
 */
public class AuswahlDialog extends Dialog {

	
	/**
	 * Only the two button listeners write this; closing the window through its title bar leaves it
	 * at its previous value, which is null on a first open.
	 */
	Object result[];

	private List auswahlList;
	String hinweis;
	String[] liste;
	
	/**
	 * Leaves hinweis and liste null; open reads liste.length, so liste must be assigned before
	 * open is called.
	 */
	public AuswahlDialog(Shell pParent, int pStyle) {
		super(pParent, pStyle);
	}

	public AuswahlDialog(Shell pParent, String pHinweis, String[] pListe) {
		super(pParent, SWT.NONE);
		hinweis = pHinweis;
		liste = pListe;
	}

	public Object[] open()
	{
		Shell lParent = getParent();
		final Shell lShell = new Shell(lParent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		lShell.setText(getText() );
		Composite lC = new Composite(lShell, SWT.NULL );
		lC.setLayout(new RowLayout (SWT.VERTICAL));
		if (hinweis != null)
		{
			final Text hinweisText = new Text(lC, SWT.BORDER );
			hinweisText.setText( hinweis );
			hinweisText.setEditable(false);
		}
		Group lCList = new Group(lC,  SWT.SHADOW_NONE);
		lCList.setText(liste.length + " Einträge");
		RowLayout lRList = new RowLayout (SWT.VERTICAL);
		lRList.marginTop = 5;
		lCList.setLayout(lRList);
		Group lCListGroup = new Group(lCList,  SWT.SHADOW_NONE);
		auswahlList = new List(lCListGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		auswahlList.setItems( liste );
		auswahlList.setSize(600,200);
		lCList.pack();
		Composite lCButtons = new Composite (lC, SWT.NONE);
		RowLayout lRl = new RowLayout (SWT.HORIZONTAL);
		lCButtons.setLayout(lRl);
		Button lOk = new Button (lCButtons, SWT.PUSH);
		lOk.setText ("OK");
		lOk.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected( SelectionEvent e ) 
			  {
				 // The indices are boxed into Integer objects, e.g. rows 0 and 2 selected give {0,
				 // 2}; an empty selection gives an empty array.
				 int[] lRes = auswahlList.getSelectionIndices();
				 result = new Object[lRes.length];
				 for( int i = 0; i < lRes.length; i++)
				 {
					 result[i] = lRes[i];
				 }
				 lShell.dispose();
			  }
		});
		Button lCancel = new Button (lCButtons, SWT.PUSH);
		lCancel.setText("Abbrechen");
		lCancel.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected( SelectionEvent e ) 
			  {
				 // -1 is never a list index, so a caller can tell a cancel apart from an OK with
				 // exactly one selected row.
				 result = new Object[1];
				 result[0] = -1;
				 lShell.dispose();
			  }
		});
		lShell.setDefaultButton (lOk);
		lC.pack();
        auswahlList.setFocus();
        lShell.open();
        Display lDisplay = lParent.getDisplay();
        // Returns only after a listener or the window manager has disposed the shell, so result is
        // settled by then.
        while (!lShell.isDisposed()) {
                if (!lDisplay.readAndDispatch()) lDisplay.sleep();
        }
        return result;
	}
		
}
