/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package renvotor.tools;

/**
 * Exception von Renvotor
 */
public class RenvotorException extends java.lang.Exception
{
	public RenvotorException(String msg)
	{
		super(msg) ;
	}
	
	public RenvotorException(String msg,Throwable t)
	{
		super(msg,t) ;
	}
	
}
