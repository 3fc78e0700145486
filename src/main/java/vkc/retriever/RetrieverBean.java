package vkc.retriever;

public class RetrieverBean {
	// allgemeine Fehler
	public static final int OK = 0;
	/**
	* constant for not used office suite type.
	*/
	public static final String str_OfficeSuite_None = "#officenone#";

	/**
	* constant for Microsoft Office suite type.
	*/
	public static final String str_OfficeSuite_MS = "#officems#";

	/**
	* constant for Star/OpenOffice suite type.
	*/
	public static final String str_OfficeSuite_Star = "#officestar#";

	/**
	* constant for identifying the communication type via socket.
	* socket connection for Java-StarOffice communication used.
	* @see RetrieverBean#ERROR ERROR
	*/
	public static final String str_SOConnection = "socket, host=localhost," +
	"port=8100";

	/*************************************************
	*                Operating Systems               *
	**************************************************/

	/**
	* Name for Windows Operating System.
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE,
	* @see #OS_UNSUPPORTED
	*/
	public static final String OS_WINDOWS = "win32";

	/**
	* Name for Solaris Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE,
	* @see #OS_UNSUPPORTED
	*/
	public static final String OS_SOLARIS = "solaris";

	/**
	* Name for Linux Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE,
	* @see #OS_UNSUPPORTED
	*/
	public static final String OS_LINUX = "linux";

	/**
	* Name for OS/2 Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_OS2 = "os2";

	/**
	* Name for Mac OS Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_MACOS = "macos";

	/**
	* Name for HP-UX Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_HPUX = "hp-ux";

	/**
	* Name for AIX Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_AIX = "aix";

	/**
	* Name for IRIX Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_IRIX = "irix";

	/**
	* Name for FreeBSD Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_FREEBSD = "freebsd";

	/**
	* Name for Digital Unix Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_DIGITALUNIX = "digital_unix";

	/**
	* Name for UnixWare Operating System.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_MACOS,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX
	*/
	public static final String OS_UNIXWARE = "unix_sv";

	/**
	* constant for a operating system which is unknown.
	* @see #OS_WINDOWS,
	* @see #OS_SOLARIS,
	* @see #OS_LINUX,
	* @see #OS_OS2,
	* @see #OS_HPUX,
	* @see #OS_AIX,
	* @see #OS_IRIX,
	* @see #OS_FREEBSD,
	* @see #OS_DIGITALUNIX,
	* @see #OS_UNIXWARE
	*/
	public static final String OS_UNSUPPORTED = "unsupported";

	/*************************************************
	*             Java Virtual Machines              *
	************************************************/

	/**
	* value of minimum VM version required.
	*/
	public static final String VM_VERSION = "1.4";

	/**
	* value of maximum processing time for a Document.
	*/
	public static final int maxDocProcessingTime = 5;

	/**
	* value of Keywords.
	*/
	public static final int KEYWORDS = 5;

	/**
	* value of maximum results.
	*/
	public static final int resultSize = 100;

	/**
	* value specifies tradeoff between runtime and result quality
	*/
	public static final int performanceVal = 8;

	/**
	* value of document suffixes for StarOffice
	*/
	public static final String StarOffice_InputFormats = ";.doc;.rtf;.asc;.ans;"
	        + ".wri;.xls;.sdc;.sdw;.mif;";

	/**
	* value of document suffixes for MS-Office
	*/
	public static final String MSOffice_InputFormats = ";.doc;.rtf;.asc;.ans;.wri;.mcw;.wpd;.ws;";

	/**
	* constant for unknown result.
	* @see #OK,
	* @see #ERROR_refused
	* @see #ERROR_invalidUrl
	*/
	public static final int ERROR = -1;

	/**
	* constant for connection refused by host.
	* @see #OK,
	* @see #ERROR
	* @see #ERROR_invalidUrl
	*/
	public static final int ERROR_refused = -13;

	/**
	* constant for connection noConnection
	* @see #OK,
	* @see #ERROR
	* @see #ERROR_refused
	* @see #ERROR_invalidUrl
	*/
	public static final int ERROR_noConnection = -30;
	
	/**
	* constant for connection ERROR_invalidUrl to a document
	* @see #OK,
	* @see #ERROR
	* @see #ERROR_refused
	*/
	public static final int ERROR_invalidUrl = -40;
	
	/**
	* constant for connection ERROR_unknownHost
	* @see #OK,
	* @see #ERROR
	* @see #ERROR_refused
	* @see #ERROR_invalidUrl
	*/
	public static final int ERROR_unknownHost = -45;
	
	/*************************************************
	*                     Paths                      *
	*************************************************/

	/**
	* Path of the engines directory.
	*/
	public static final String str_ENGINEPATH = "./engines/";

	/*************************************************
	*                       Files                    *
	*************************************************/

	/**
	* File for the documentation in German.
	* @see #str_ENGLISH_HELP
	*/
	public static final String str_GERMAN_HELP = "docs/RetrievalDoku_ger.htm";

	/**
	* File for the documentation in English.
	* @see #str_GERMAN_HELP
	*/
	public static final String str_ENGLISH_HELP = "docs/RetrievalDoku_eng.htm";
}
