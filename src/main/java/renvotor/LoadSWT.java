/*
 * Locates the SWT jar bundled for the running operating system and JVM bitness and, when that
 * resource lies inside a jar, copies it to lib/swt.jar; for Linux and other Unix-like OS names it
 * returns without doing anything.
 */
package renvotor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class LoadSWT{
	public void setSwt(boolean pUpdate)throws Exception{
		String lSys = null;
		String lArch = null;
		String lOsNameProperty = System.getProperty(Bst.osNameStr);
		if (lOsNameProperty == null) 
			throw new RuntimeException("os.name property is not set");
		// Lower-casing makes the substring tests case-insensitive, e.g. "Windows 10" contains
		// "win" and selects "win".
		lOsNameProperty = lOsNameProperty.toLowerCase();
		if (lOsNameProperty.contains("win"))
			lSys = "win";
		else if (lOsNameProperty.contains("mac"))
			lSys = "osx";
		else if (lOsNameProperty.contains("linux"))
			return;
		else if (lOsNameProperty.contains("nix"))
			return;
		else
			throw new RuntimeException("Unknown OS name: "+lOsNameProperty);
		System.getProperty(Bst.javaVersionStr);
		String lJavaArch = System.getProperty(Bst.javaArchStr);
		// A 64-bit JVM on Windows yields the resource path win_x64/swt.jar; any other value leaves
		// lArch null, so the lookup below fails and an exception is thrown.
		if(lJavaArch.equals("32"))
			lArch=("x32");
		if(lJavaArch.equals("64"))
			lArch=("x64");
		String lJarDirname= lSys+"_"+lArch+"/swt.jar";
		ClassLoader lClassLoader=ClassLoader.getSystemClassLoader();
		URL lSWTUrl = lClassLoader.getResource(lJarDirname);
		if(lSWTUrl==null)
			throw new Exception("swt.jar fehlt: "+lJarDirname);
		System.out.println("SWT-Url: "+lSWTUrl.toString());

		// Copies only when the URL points into a jar; the lib directory must already exist,
		// otherwise FileOutputStream throws.
		if(lSWTUrl.toString().startsWith("jar:")){
			//swt in Jar: nach lib/swt.jar kopieren
			File lSWTNach=new File("lib","swt.jar");
			System.out.println("SWT-copy: "+lSWTUrl.toString()+" -> "+lSWTNach.getPath());
			// The leading slash makes getResourceAsStream resolve from the classpath root, the
			// same path the class loader looked up.
			String lJarDirnameWin="/"+lSys+"_"+lArch+"/swt.jar";
			InputStream lInput=getClass().getResourceAsStream(lJarDirnameWin);
			OutputStream lOut=new FileOutputStream(lSWTNach);
			byte[] lBytes=new byte[1024];
			int lRead=0;
			while((lRead=lInput.read(lBytes))!=-1){
				lOut.write(lBytes,0,lRead);
			}
			lOut.close();
			lInput.close();
			return;
		}
	}
}
