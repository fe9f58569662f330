/*
 * Wraps one SWT shell on the application's shared display and remembers the top composite, the
 * tool bar and the listeners it registers, so that closeShell can take them down again. Callers
 * build the window through the setters and createToolBar, then open blocks in an event loop until
 * the shell is disposed. closeShell disposes the remembered parts and, only when asked, closes and
 * disposes the shell itself.
 */
package renvotor.tools.bild;

import renvotor.Bst;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DShell {

	private Shell shell = null;
	private Composite topMaske = null;
	private ShellAdapter shellListener;
	private Listener traverseListener;
	protected ToolBar toolBar;

	public DShell() throws Exception
	{
		shell = new Shell(Bst.cTx.display);
	}

	public Shell getShell() {
		return shell;
	}

	public Composite getTopMaske() {
		return topMaske;
	}

	/**
	 * Listeners are removed first, so they are no longer called during or after the teardown; with
	 * pRemove false the shell itself survives and can take a new top composite, menu items and
	 * tool bar.
	 */
	public void closeShell(boolean pRemove) throws Exception {
		Bst.log(5, "closeShell");
		if (traverseListener != null)
			shell.removeListener( SWT.Traverse, traverseListener);
		if (shellListener != null)
			shell.removeShellListener(shellListener);
		// Only the items are disposed; the Menu object stays set as the shell's menu bar.
		Menu lBar = shell.getMenuBar();
		if (lBar != null)
		{
			MenuItem[] lItems = lBar.getItems();
			for (int i = 0; i < lItems.length; i++)
			{
				lItems[i].dispose();
			}
		}
		if (toolBar != null)
		{
			ToolItem[] lItems = toolBar.getItems();
			for (int i = 0; i < lItems.length; i++)
			{
				lItems[i].dispose();
			}
			toolBar.dispose();
			toolBar = null;
		}
		if (topMaske != null)
		{
			topMaske.dispose();
			topMaske = null;
		}
		if (pRemove)
		{
			shell.close();
			shell.dispose();
		}
	}

	public void setMaximized(boolean b) throws Exception {
		shell.setMaximized(b);
	}

	public void setText(String pTitel) throws Exception {
		shell.setText(pTitel);
	}

	public void setTopMaske(Composite pTopMaske) throws Exception {
		topMaske = pTopMaske;
	}

	/**
	 * Both listeners are registered at once and the references kept for removal in closeShell; a
	 * second call replaces the kept references.
	 */
	public void addShellListener(ShellAdapter pShellListener, Listener pTraverseListener) throws Exception 
	{
		shellListener = pShellListener;
		shell.addShellListener ( shellListener  );
		traverseListener = pTraverseListener;
		shell.addListener (SWT.Traverse, traverseListener);
	}

	public void setMenuBar(Menu pBar) throws Exception 
	{
		shell.setMenuBar(pBar);
	}

	public ToolBar createToolBar(Composite pParent) throws Exception
	{
		toolBar = new ToolBar (pParent, SWT.NONE);
		// The tool bar is placed at the shell's client-area origin and kept in the field, so
		// closeShell can dispose it and its items.
		Rectangle lClientArea = shell.getClientArea ();
		toolBar.setLocation (lClientArea.x, lClientArea.y);
		return toolBar;
	}
	
	public ToolBar getToolBar() throws Exception
	{
		return toolBar;
	}
	
	public void setVisible(boolean b) throws Exception {
		shell.setVisible(b);
	}

	public void open(boolean pCloseAltShell) throws Exception {
		Bst.log(5, "Start openShell");
		// Blocks until the shell is disposed, for example by closeShell(true) from a listener,
		// dispatching events of the shared display meanwhile.
		shell.open();
        while ( !shell.isDisposed() ) 
        {
            if ( !Bst.cTx.display.readAndDispatch() ) 
                    Bst.cTx.display.sleep();
        }
        Bst.log(5, "Ende openShell");
	}

}
