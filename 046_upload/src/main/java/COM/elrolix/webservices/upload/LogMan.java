/*
 * Wraps a MessageLogger so the upload service logs numbered resource messages through one shared
 * instance per servlet context. createInstance builds and initialises the logger, setInstance
 * stores it once under this class's name, and getInstance fetches it; the level methods and log
 * pass straight through to the logger.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceUtil;

import java.io.IOException;
import java.util.MissingResourceException;

import javax.servlet.ServletContext;

public class LogMan {
	private final MessageLogger logger_;
	
	/**
	 * Constructor
	 * 
	 * @param logger
	 */
	private LogMan(MessageLogger logger) {
		this.logger_ = logger;
	}
	
	/**
	 * 
	 * @param sLogConfigPath
	 * @param sLogFileName
	 * @param sResourcePath
	 * @param sResourceBundleName
	 * @param locale
	 * @return
	 * @throws MissingResourceException
	 * @throws IOException
	 */
	public static LogMan createInstance(String sLogConfigPath, String sLogFileName, String sResourcePath, String sResourceBundleName, String locale) throws MissingResourceException, IOException {
		MessageLogger logger = new MessageLogger(sResourcePath, sResourceBundleName, FMEResourceUtil.getLocale(locale), sLogConfigPath);
		// The logger is initialised with the log file name before the wrapper is built, so no
		// LogMan exists around an uninitialised logger.
		logger.init(sLogFileName);
		return new LogMan(logger);
	}
	
	public static void setInstance(ServletContext ctx, LogMan lm) {
		// The error text comes from AppProps, so AppProps must already be registered on the
		// context when a second LogMan is set.
		if (ctx.getAttribute(LogMan.class.getName()) != null) throw new IllegalStateException(AppProps.getInstance(ctx).resBundle.getMessage(IUploadMessages.kResSingletonAlreadySet, new Object[0]));
		ctx.setAttribute(LogMan.class.getName(), lm);
	}
	
	public static LogMan getInstance(ServletContext ctx) {
		return (LogMan) ctx.getAttribute(LogMan.class.getName());
	}

	public void inform(int nKey, Object... args) { this.logger_.inform(nKey, args); }
	
	public void warn(int nKey, Object... args) { this.logger_.warn(nKey, args);}
	
	public void error(int nKey, Object... args) { this.logger_.error(nKey, args); }
	
	public void fatal(int nKey, Object... args) { this.logger_.fatal(nKey, args); }
	
	public void log(Throwable th) {
		this.logger_.logStackTrace(th);
	}
}
