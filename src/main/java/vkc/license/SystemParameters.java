/*
 * Builds a fixed in-memory catalog of default system settings once, when the class is loaded, and
 * looks entries up by context and name. The static block creates one VKCSysParameter per setting.
 * It fills in the context, localization keys, default value string, description, sort rank, null
 * and read-only flags, hide flag and datatype code. It then files the object in a shared map under
 * the key context + "_" + name. getSystemParameter rebuilds that same key from its two arguments,
 * so a lookup finds an entry only when both parts match exactly, case included. Nothing in this
 * class adds, removes or replaces entries after the block has run.
 */
package vkc.license;

import java.util.HashMap;

import vkc.db.entities.VKCSysParameter;

/**
 * Has only static members and no instance state, so all callers share one map and the same
 * parameter objects inside it.
 */
public class SystemParameters {
	/**
	 * Raw HashMap from a composite String key to a VKCSysParameter. The key joins context and name
	 * with an underscore, so it stays unambiguous only while neither part contains an underscore;
	 * none of the contexts or names in this class do. A second put with an existing key would
	 * replace the earlier object instead of adding another. The map keeps no insertion order, so
	 * the grouping by context written below survives only in each entry's sortRank.
	 */
	private static HashMap systemParameters = new HashMap();
	static{
		// One variable is reused for every entry. Each block assigns a fresh object to p and
		// stores it in the map before the next block reassigns p, so the map holds a separate
		// object per setting even though p ends up pointing at the last one.
		VKCSysParameter p=null;
		//WORKFLOW
		p=new VKCSysParameter();p.setContext("WORKFLOW");	p.setContextKey("sysparam.context.workflow");
		// Context and name must both be set before the put that closes the block, because the key
		// is read back through getContext and getName. Moving the put earlier would file the entry
		// under whatever those fields held at that moment. This first entry lands under
		// WORKFLOW_Enable.
		p.setName("Enable");
		// The default value is stored as a String whatever the datatype code says, so "1" here
		// stays text. Any caller that needs a number has to convert it itself.
		p.setNameKey("sysparam.context.workflow.enable"); p.setValuestring("1");
		// The plain description sits next to its localization key set on the following line; the
		// two are independent strings and nothing here keeps them in step.
		p.setDescription("Activate the workflow-module or not");
		p.setDescrKey("sysparam.context.workflow.enable.descr");	
		// Sort ranks rise in steps of 50 inside a context, and each context starts at its thousand
		// plus 50. WORKFLOW uses 50, 100 and 150, SYSTEMINFO starts at 1050, ARCHIVE at 2050, and
		// so on up to LDAP at 19050. A context can therefore take 19 entries (50 through 950)
		// before its ranks would run into the next context's thousand.
		p.setSortRank(new Integer(50)); p.setAllowNull( false );	p.setReadOnly( false );
		// The datatype travels with the value string as an integer code; the catalog never checks
		// that the value string actually fits that code.
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		// Builds "WORKFLOW" + "_" + "Enable" = "WORKFLOW_Enable"; getSystemParameter("WORKFLOW",
		// "Enable") rebuilds exactly this string to find the object.
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		// Second WORKFLOW entry, filed as WORKFLOW_SendMail. Rank 100 places it between Enable
		// (50) and ShowDatatype (150) when the context is sorted by rank.
		p=new VKCSysParameter();p.setContext("WORKFLOW");	p.setContextKey("sysparam.context.workflow");
		p.setName("SendMail");	
		// The name key ends in sendMailOnAssignments while the map name is SendMail. The
		// localization key and the lookup name are separate strings, so renaming one does not
		// affect the other.
		p.setNameKey("sysparam.context.workflow.sendMailOnAssignments"); p.setValuestring("1");
		p.setDescription("Send mails on assignment of workitems or not");
		p.setDescrKey("sysparam.context.workflow.sendMailOnAssignments.descr");
		// The read-only flag is false, as for every WORKFLOW entry, while the SYSTEMINFO entries
		// below set it to true.
		p.setSortRank(new Integer(100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		// Stored under WORKFLOW_SendMail; any typo in the context or name at the call site makes
		// the lookup return null instead of this object.
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		// Last WORKFLOW entry; its rank of 150 leaves WORKFLOW room up to 950 before reaching
		// SYSTEMINFO's 1050.
		p=new VKCSysParameter();p.setContext("WORKFLOW");	p.setContextKey("sysparam.context.workflow");
		p.setName("ShowDatatype");	
		// Like the two entries above, this one defaults to "1", so all three WORKFLOW settings
		// start with the same value string.
		p.setNameKey("sysparam.context.workflow.showdatatype"); p.setValuestring("1");
		p.setDescription("Show datatypes of workitems or not");
		p.setDescrKey("sysparam.context.workflow.showdatatype.descr");
		p.setSortRank(new Integer(150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		// Filed as WORKFLOW_ShowDatatype.
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		//SYSTEMINFO
		p=new VKCSysParameter();p.setContext("SYSTEMINFO");	p.setContextKey("sysparam.context.systeminfo");
		// Every SYSTEMINFO entry is marked read-only and holds identification values for the
		// database. Rank 1050 opens the thousand set aside for this context.
		p.setName("DBName");	
		p.setNameKey("sysparam.context.systeminfo.dbname"); p.setValuestring("VKC.GDB");
		p.setDescription("Name of the VKC database");
		p.setDescrKey("sysparam.context.systeminfo.dbname.descr");
		// Read-only is set per entry, not per context. Outside SYSTEMINFO, only MaxAllowedUsers in
		// LOGIN and the last five INDEX entries also get true.
		p.setSortRank(new Integer(1050)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		// Filed as SYSTEMINFO_DBName; the SYSTEMINFO entries use datatype codes 0 and 1, never 2.
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		p=new VKCSysParameter();p.setContext("SYSTEMINFO");	p.setContextKey("sysparam.context.systeminfo");
		// Filed as SYSTEMINFO_DBMS with rank 1100, the next step of 50 after DBName.
		p.setName("DBMS");	
		p.setNameKey("sysparam.context.systeminfo.dbms"); p.setValuestring("Interbase");
		p.setDescription("VKC database management system");
		p.setDescrKey("sysparam.context.systeminfo.dbms.descr");
		p.setSortRank(new Integer(1100)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		p=new VKCSysParameter();p.setContext("SYSTEMINFO");	p.setContextKey("sysparam.context.systeminfo");
		// Filed as SYSTEMINFO_DBCopyright, rank 1150.
		p.setName("DBCopyright");	
		p.setNameKey("sysparam.context.systeminfo.dbcopyright"); p.setValuestring("Acme Research");
		p.setDescription("Owner of the db schema");
		p.setDescrKey("sysparam.context.systeminfo.dbcopyright.descr");
		p.setSortRank(new Integer(1150)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		p=new VKCSysParameter();p.setContext("SYSTEMINFO");	p.setContextKey("sysparam.context.systeminfo");
		// The database version is split over two entries, SYSTEMINFO_DBVersionHigh and
		// SYSTEMINFO_DBVersionLow. A caller that needs the full version must look up both and
		// combine them itself.
		p.setName("DBVersionHigh");	
		p.setNameKey("sysparam.context.systeminfo.dbversionhigh"); p.setValuestring("1");
		p.setDescription("Database Version High Number");
		p.setDescrKey("sysparam.context.systeminfo.dbversionhigh.descr");
		p.setSortRank(new Integer(1200)); p.setAllowNull( false );	p.setReadOnly( true );
		// This entry and DBVersionLow carry datatype code 1, unlike the code 0 used by the other
		// SYSTEMINFO entries.
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("SYSTEMINFO");	p.setContextKey("sysparam.context.systeminfo");
		// Second half of the split version, rank 1250; the catalog does not tie it to
		// DBVersionHigh in any way beyond the shared context.
		p.setName("DBVersionLow");	
		p.setNameKey("sysparam.context.systeminfo.dbversionlow"); p.setValuestring("156");
		p.setDescription("Database Version Low Number");
		p.setDescrKey("sysparam.context.systeminfo.dbversionlow.descr");
		p.setSortRank(new Integer(1250)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("SYSTEMINFO");	p.setContextKey("sysparam.context.systeminfo");
		// The creation date is held as plain text in year-month-day form. Nothing parses or
		// validates it here.
		p.setName("DBCreationDate");	
		p.setNameKey("sysparam.context.systeminfo.dbcreationdate"); p.setValuestring("2005-08-18");
		p.setDescription("Database Creation Date");
		p.setDescrKey("sysparam.context.systeminfo.dbcreationdate.descr");
		// Rank 1300 is the last SYSTEMINFO rank, six entries after 1050 in steps of 50.
		p.setSortRank(new Integer(1300)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		//ARCHIVE
		p=new VKCSysParameter();p.setContext("ARCHIVE");	p.setContextKey("sysparam.context.archive");
		// The backup window is held in two separate ARCHIVE entries, start and end hour. The
		// catalog does not check that the start lies before the end or that either value stays
		// within a day.
		p.setName("StartBackupHour");	
		p.setNameKey("sysparam.context.archive.startbackuphour"); p.setValuestring("0");
		p.setDescription("Scheduling hour for backup (start)");
		p.setDescrKey("sysparam.context.archive.startbackuphour.descr");
		// Rank 2050 opens the ARCHIVE thousand; unlike SYSTEMINFO, these entries are writable.
		p.setSortRank(new Integer(2050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		

		p=new VKCSysParameter();p.setContext("ARCHIVE");	p.setContextKey("sysparam.context.archive");
		// Filed as ARCHIVE_EndBackupHour, rank 2100. Its default is a separate string from the
		// start hour and must be parsed on its own.
		p.setName("EndBackupHour");	
		p.setNameKey("sysparam.context.archive.endbackuphour"); p.setValuestring("3");
		p.setDescription("Scheduling hour for backup (end)");
		p.setDescrKey("sysparam.context.archive.endbackuphour.descr");
		p.setSortRank(new Integer(2100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("ARCHIVE");	p.setContextKey("sysparam.context.archive");
		// Units differ between neighbours. According to the descriptions, this period counts days
		// while MinimumAge below counts minutes, so the defaults 7 and 30 cannot be compared
		// directly.
		p.setName("CleaningPeriod");	
		p.setNameKey("sysparam.context.archive.cleaningperiod"); p.setValuestring("7");
		p.setDescription("Cleaning period of the data archive in days");
		p.setDescrKey("sysparam.context.archive.cleaningperiod.descr");
		// Rank 2150, third ARCHIVE entry.
		p.setSortRank(new Integer(2150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("ARCHIVE");	p.setContextKey("sysparam.context.archive");
		// Filed as ARCHIVE_MinimumAge, rank 2200. It closes the four-entry ARCHIVE block, which
		// uses 2050 through 2200.
		p.setName("MinimumAge");	
		p.setNameKey("sysparam.context.archive.minimumage"); p.setValuestring("30");
		p.setDescription("Minimum Age of files can be deleted in minutes");
		p.setDescrKey("sysparam.context.archive.minimumage.descr");
		p.setSortRank(new Integer(2200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype(new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
	
		//DOCUMENT
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// The DOCUMENT context holds eight switches ranked 3050 through 3400, i.e. 3050 + 7 × 50.
		p.setName("EnableMultiIcon");	
		p.setNameKey("sysparam.context.document.enablemultiicon"); p.setValuestring("1");
		p.setDescription("Enable different icons for different documenttypes ");
		p.setDescrKey("sysparam.context.document.enablemultiicon.descr");
		// Rank 3050 opens the DOCUMENT thousand; every DOCUMENT entry is writable and rejects
		// null.
		p.setSortRank(new Integer(3050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// The three coverage switches default to "0", while the title, keyword and description
		// switches further down default to "1".
		p.setName("EnableDocumentStatusCoverage");	
		p.setNameKey("sysparam.context.document.enabledocumentstatuscoverage");p.setValuestring("0");
		p.setDescription("Enable input of document status");
		p.setDescrKey("sysparam.context.document.enabledocumentstatuscoverage.descr");
		// Filed as DOCUMENT_EnableDocumentStatusCoverage, rank 3100.
		p.setSortRank(new Integer(3100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
			
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// Filed as DOCUMENT_EnableDocumentClassCoverage, rank 3150.
		p.setName("EnableDocumentClassCoverage");	
		p.setNameKey("sysparam.context.document.enabledocumentclasscoverage"); p.setValuestring("0");
		p.setDescription("Enable input of document class");
		p.setDescrKey("sysparam.context.document.enabledocumentclasscoverage.descr");
		p.setSortRank(new Integer(3150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// Filed as DOCUMENT_EnableDocumentCreationDateCoverage, rank 3200; the lookup name must be
		// spelled out in full, since only exact keys match.
		p.setName("EnableDocumentCreationDateCoverage");	
		p.setNameKey("sysparam.context.document.enabledocumentcreationdatecoverage"); p.setValuestring("0");
		p.setDescription("Enable input of document creation date");
		p.setDescrKey("sysparam.context.document.enabledocumentcreationdatecoverage.descr");
		p.setSortRank(new Integer(3200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// Filed as DOCUMENT_EnableDocumentVersionManagement with rank 3250, between the coverage
		// switches and the title switch.
		p.setName("EnableDocumentVersionManagement");	
		p.setNameKey("sysparam.context.document.enabledocumentversionmanagement"); p.setValuestring("0");
		p.setDescription("Enable input of document creation date");
		p.setDescrKey("sysparam.context.document.enabledocumentversionmanagement.descr");
		p.setSortRank(new Integer(3250)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// First of three switches defaulting to "1", filed as DOCUMENT_EnableDocumentTitle with
		// rank 3300.
		p.setName("EnableDocumentTitle");	
		p.setNameKey("sysparam.context.document.enabledocumenttitle"); p.setValuestring("1");
		p.setDescription("Enable automatically title of document");
		p.setDescrKey("sysparam.context.document.enabledocumenttitle.descr");
		p.setSortRank(new Integer(3300)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// Filed as DOCUMENT_EnableDocumentKeyword, rank 3350.
		p.setName("EnableDocumentKeyword");	
		p.setNameKey("sysparam.context.document.enabledocumentkeyword"); p.setValuestring("1");
		p.setDescription("Enable automatically generate keyword of document");
		p.setDescrKey("sysparam.context.document.enabledocumentkeyword.descr");
		p.setSortRank(new Integer(3350)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("DOCUMENT");	p.setContextKey("sysparam.context.document");
		// Last DOCUMENT entry, rank 3400, filed as DOCUMENT_EnableDocumentDescription.
		p.setName("EnableDocumentDescription");	
		p.setNameKey("sysparam.context.document.enabledocumentdescription"); p.setValuestring("1");
		p.setDescription("Enable automatically description of document");
		p.setDescrKey("sysparam.context.document.enabledocumentdescription.descr");
		p.setSortRank(new Integer(3400)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		//CATEGORYVIEW
		p=new VKCSysParameter();p.setContext("CATEGORYVIEW");	p.setContextKey("sysparam.context.categoryview");
		// The CATEGORYVIEW context holds six switches ranked 4050 through 4300.
		p.setName("EnableClusterCategory");	
		p.setNameKey("sysparam.context.categoryview.enableclustercategory"); p.setValuestring("0");
		p.setDescription("Enable clustering of all category documents");
		p.setDescrKey("sysparam.context.categoryview.enableclustercategory.descr");
		// Rank 4050 opens the CATEGORYVIEW thousand.
		p.setSortRank(new Integer(4050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("CATEGORYVIEW");	p.setContextKey("sysparam.context.categoryview");
		// Filed as CATEGORYVIEW_EnableCountCatDocs; the abbreviated name is used exactly as
		// written in any lookup.
		p.setName("EnableCountCatDocs");	
		p.setNameKey("sysparam.context.categoryview.enablecountcatdocs"); p.setValuestring("0");
		p.setDescription("Enable computation of count of subcats. and docs.");
		p.setDescrKey("sysparam.context.categoryview.enablecountcatdocs.descr");
		p.setSortRank(new Integer(4100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("CATEGORYVIEW");	p.setContextKey("sysparam.context.categoryview");
		// Filed as CATEGORYVIEW_ListAccessibleCategoriesOnly, rank 4150, default "1".
		p.setName("ListAccessibleCategoriesOnly");	
		p.setNameKey("sysparam.context.categoryview.listaccessiblecategoriesonly"); p.setValuestring("1");
		p.setDescription("List only accessible categories");
		p.setDescrKey("sysparam.context.categoryview.listaccessiblecategoriesonly.descr");
		p.setSortRank(new Integer(4150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	

		p=new VKCSysParameter();p.setContext("CATEGORYVIEW");	p.setContextKey("sysparam.context.categoryview");
		// Filed as CATEGORYVIEW_MarkForbiddenCategories, rank 4200, default "1".
		p.setName("MarkForbiddenCategories");	
		p.setNameKey("sysparam.context.categoryview.markforbiddencategories"); p.setValuestring("1");
		p.setDescription("Mark forbidden categories with special icon");
		p.setDescrKey("sysparam.context.categoryview.markforbiddencategories.descr");
		p.setSortRank(new Integer(4200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("CATEGORYVIEW");	p.setContextKey("sysparam.context.categoryview");
		p.setName("DisplayEmptyFoldersWithEmptyIcon");	
		// The name key ends in emptyfolder while the map name is DisplayEmptyFoldersWithEmptyIcon,
		// so the two must be looked up by their own spellings.
		p.setNameKey("sysparam.context.categoryview.emptyfolder"); p.setValuestring("0");
		p.setDescription("Display special icon if folder is empty");
		p.setDescrKey("sysparam.context.categoryview.emptyfolder.descr");
		// Only CATEGORYVIEW entry that allows null; the others in this context set allowNull to
		// false.
		p.setSortRank(new Integer(4250)); p.setAllowNull( true );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("CATEGORYVIEW");	p.setContextKey("sysparam.context.categoryview");
		// Last CATEGORYVIEW entry, rank 4300, filed as CATEGORYVIEW_ShowDisplayAscii.
		p.setName("ShowDisplayAscii");	
		p.setNameKey("sysparam.context.categoryview.showdisplayascii"); p.setValuestring("1");
		p.setDescription("Show link to display document in ascii format");
		p.setDescrKey("sysparam.context.categoryview.showdisplayascii.descr");
		p.setSortRank(new Integer(4300)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		//PROJECT MANAGEMENT
		p=new VKCSysParameter();p.setContext("PROJECTMANAGEMENT");	
		p.setContextKey("sysparam.context.projectmanagement");
		// The context is set on the line above this block, split over two lines, which still puts
		// setContext ahead of the put. Filed as PROJECTMANAGEMENT_EnableProjectManagement, rank
		// 5050.
		p.setName("EnableProjectManagement");	
		p.setNameKey("sysparam.context.projectmanagement.enableprojectmanagement"); p.setValuestring("0");
		p.setDescription("Enable project management");
		p.setDescrKey("sysparam.context.projectmanagement.enableprojectmanagement.descr");
		p.setSortRank(new Integer(5050)); p.setAllowNull( false );	p.setReadOnly( false );
		// The datatype code 2 matches the other enable switches in this class, while the two
		// category ids below use code 1.
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("PROJECTMANAGEMENT"); p.setContextKey("sysparam.context.projectmanagement");
		// Category ids are stored as text and must be parsed by the caller.
		// TemplatesRootCategoryId, FunctionalViewRootCategoryId and TrashCategoryId share the same
		// "0" default.
		p.setName("ProjectRootCategoryId");	
		p.setNameKey("sysparam.context.projectmanagement.projectrootcategoryid"); p.setValuestring("0");
		p.setDescription("ID of the root category for projectmanagement");
		p.setDescrKey("sysparam.context.projectmanagement.projectrootcategoryid.descr");
		// Rank 5100, second of three PROJECTMANAGEMENT entries.
		p.setSortRank(new Integer(5100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
		
		p=new VKCSysParameter();p.setContext("PROJECTMANAGEMENT");	
		p.setContextKey("sysparam.context.projectmanagement");
		// Filed as PROJECTMANAGEMENT_TemplatesRootCategoryId, rank 5150; it closes the context.
		p.setName("TemplatesRootCategoryId");	
		p.setNameKey("sysparam.context.projectmanagement.templatesrootcategoryid"); p.setValuestring("0");
		p.setDescription("ID of the template category");
		p.setDescrKey("sysparam.context.projectmanagement.templatesrootcategoryid.descr");
		p.setSortRank(new Integer(5150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		//FUNCTIONAL VIEW
		p=new VKCSysParameter();p.setContext("FUNCTIONALVIEW");	
		p.setContextKey("sysparam.context.functionalview");
		// FUNCTIONALVIEW has this single entry, at rank 6050; it is filed as
		// FUNCTIONALVIEW_FunctionalViewRootCategoryId.
		p.setName("FunctionalViewRootCategoryId");	
		p.setNameKey("sysparam.context.functionalview.functionalviewrootcategoryid"); p.setValuestring("0");
		p.setDescription("ID of the root category for functional views");
		p.setDescrKey("sysparam.context.functionalview.functionalviewrootcategoryid.descr");
		p.setSortRank(new Integer(6050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
		
		//MAIL
		p=new VKCSysParameter();p.setContext("MAIL");	
		p.setContextKey("sysparam.context.mail");
		// The MAIL context holds twelve entries ranked 7050 through 7600 (7050 + 11 × 50). Its
		// first entry is the overall mail switch, filed as MAIL_EnableMail.
		p.setName("EnableMail");	
		p.setNameKey("sysparam.context.mail.enablemail"); p.setValuestring("1");
		p.setDescription("Enable Mail");
		p.setDescrKey("sysparam.context.mail.enablemail.descr");
		p.setSortRank(new Integer(7050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");		
		// According to its description, this period counts minutes, while DeleteDocumentPeriod
		// below counts days. Defaults of 10 and 28 are therefore in different units.
		p.setName("NotificationCheckPeriod");	
		p.setNameKey("sysparam.context.mail.notificationcheckperiod"); p.setValuestring("10");
		p.setDescription("Period of minutes to check for notifications");
		p.setDescrKey("sysparam.context.mail.notificationcheckperiod.descr");
		p.setSortRank(new Integer(7100)); p.setAllowNull( false );	p.setReadOnly( false );
		// Filed as MAIL_NotificationCheckPeriod with datatype code 1.
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Filed as MAIL_DeleteDocumentPeriod, rank 7150.
		p.setName("DeleteDocumentPeriod");	
		p.setNameKey("sysparam.context.mail.deletedocumentperiod"); p.setValuestring("28");
		p.setDescription("Period of days when document should be deleted");
		p.setDescrKey("sysparam.context.mail.deletedocumentperiod.descr");
		p.setSortRank(new Integer(7150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
				
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		p.setName("CheckExpirationTime");	
		// The time of day is stored as text in hh:mm:ss form and carries datatype code 0. Any
		// scheduler reading it must parse the three fields itself.
		p.setNameKey("sysparam.context.mail.checkexpirationtime"); p.setValuestring("00:00:00");
		p.setDescription("Time, when the expiration thread should be called");
		p.setDescrKey("sysparam.context.mail.checkexpirationtime.descr");
		p.setSortRank(new Integer(7200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Filed as MAIL_RootURL, rank 7250. The value is text with no format check in the catalog.
		p.setName("RootURL");	
		p.setNameKey("sysparam.context.mail.rooturl"); p.setValuestring("http://localhost:8080");
		p.setDescription("URL of ");
		p.setDescrKey("sysparam.context.mail.rooturl.descr");
		p.setSortRank(new Integer(7250)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Filed as MAIL_AdminEmail; the address is not validated here.
		p.setName("AdminEmail");	
		p.setNameKey("sysparam.context.mail.adminemail"); p.setValuestring("vkc@acme-research.example");
		p.setDescription("EMail adress of the administrator");
		p.setDescrKey("sysparam.context.mail.adminemail.descr");
		p.setSortRank(new Integer(7300)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Filed as MAIL_MailServer, rank 7350.
		p.setName("MailServer");	
		p.setNameKey("sysparam.context.mail.mailserver"); p.setValuestring("mailserver.acme-research.example");
		p.setDescription("Mailservers adress");
		p.setDescrKey("sysparam.context.mail.mailserver.descr");
		p.setSortRank(new Integer(7350)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Username and password both set allowNull to true, so code reading them must be ready for
		// a value that is missing or was never entered.
		p.setName("MailUsername");	
		p.setNameKey("sysparam.context.mail.mailusername"); p.setValuestring("");
		p.setDescription("Mailservers username");
		p.setDescrKey("sysparam.context.mail.mailusername.descr");
		p.setSortRank(new Integer(7400)); p.setAllowNull( true );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Filed as MAIL_MailPassword, rank 7450. Like every value here, it is kept as a plain
		// string in the shared map.
		p.setName("MailPassword");	
		p.setNameKey("sysparam.context.mail.mailpassword"); p.setValuestring("");
		p.setDescription("Mailservers password");
		p.setDescrKey("sysparam.context.mail.mailpassword.descr");
		p.setSortRank(new Integer(7450)); p.setAllowNull( true );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// The port is text like every value here. A caller using Integer.parseInt gets 25 from the
		// default, but a NumberFormatException if a non-numeric string is ever stored.
		p.setName("MailPort");	
		p.setNameKey("sysparam.context.mail.mailport"); p.setValuestring("25");
		p.setDescription("Mailservers port: (Default: 25)");
		p.setDescrKey("sysparam.context.mail.mailport.descr");
		p.setSortRank(new Integer(7500)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Filed as MAIL_MailSsl with default "0".
		p.setName("MailSsl");	
		p.setNameKey("sysparam.context.mail.mailssl"); p.setValuestring("0");
		p.setDescription("Use SSL connection with the mailserver");
		p.setDescrKey("sysparam.context.mail.mailssl.descr");
		p.setSortRank(new Integer(7550)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("MAIL");	p.setContextKey("sysparam.context.mail");
		// Filed as MAIL_MailUntrustedCertificate, rank 7600; it closes the MAIL block and defaults
		// to "0".
		p.setName("MailUntrustedCertificate");	
		p.setNameKey("sysparam.context.mail.mailuntrustedcertificate"); p.setValuestring("0");
		p.setDescription("Allow untrusted certificates for SSL connection with the mailserver");
		p.setDescrKey("sysparam.context.mail.mailuntrustedcertificate.descr");
		p.setSortRank(new Integer(7600)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		//LOGGING
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// The LOGGING context holds thirteen entries ranked 8050 through 8650 (8050 + 12 × 50).
		// Several of them carry an empty plain description and rely on their descr key alone.
		p.setName("EnableLogging");	
		p.setNameKey("sysparam.context.logging.enablelogging"); p.setValuestring("1");
		p.setDescription("");
		p.setDescrKey("sysparam.context.logging.enablelogging.descr");
		p.setSortRank(new Integer(8050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// Filed as LOGGING_MaxLogFileCount, rank 8100, datatype code 1.
		p.setName("MaxLogFileCount");	
		p.setNameKey("sysparam.context.logging.maxlogfilecount"); p.setValuestring("1");
		p.setDescription("");
		p.setDescrKey("sysparam.context.logging.maxlogfilecount.descr");
		p.setSortRank(new Integer(8100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
				
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		p.setName("MaxLogFileSize");	
		// Same 1000000 default as MaxWebdavLogFileSize further down. The two are separate entries,
		// so changing one leaves the other untouched.
		p.setNameKey("sysparam.context.logging.maxlogfilesize"); p.setValuestring("1000000");
		p.setDescription("");
		p.setDescrKey("sysparam.context.logging.maxlogfilesize.descr");
		p.setSortRank(new Integer(8150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// Filed as LOGGING_LoggingLevel, rank 8200. The level is kept as the string "1" and its
		// meaning is left to whoever reads it.
		p.setName("LoggingLevel");	
		p.setNameKey("sysparam.context.logging.logginglevel"); p.setValuestring("1");
		p.setDescription("");
		p.setDescrKey("sysparam.context.logging.logginglevel.descr");
		p.setSortRank(new Integer(8200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		p.setName("InfoLogFile");	
		// The info, error, access and webdav log defaults use a drive-letter path, while the trace
		// log below uses a path starting with /WEB-INF/, so the defaults mix two path forms.
		p.setNameKey("sysparam.context.logging.infologfile"); p.setValuestring("c:/temp/vkc_info.log");
		p.setDescription("File for logging infos of VKC");
		p.setDescrKey("sysparam.context.logging.infologfile.descr");
		p.setSortRank(new Integer(8250)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
				
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		p.setName("ErrorLogFile");	
		// Filed as LOGGING_ErrorLogFile, rank 8300.
		p.setNameKey("sysparam.context.logging.errorlogfile"); p.setValuestring("c:/temp/vkc_error.log");
		p.setDescription("File for logging errors of VKC");
		p.setDescrKey("sysparam.context.logging.errorlogfile.descr");
		p.setSortRank(new Integer(8300)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		p.setName("TraceLogFile");	
		// Unlike its neighbours, this default begins with /WEB-INF/. The SYSTEMPATHS entries also
		// point into WEB-INF, but without the leading slash.
		p.setNameKey("sysparam.context.logging.tracelogfile"); p.setValuestring("/WEB-INF/log/vkc_trace.log");
		p.setDescription("File for tracing logs of VKC");
		p.setDescrKey("sysparam.context.logging.tracelogfile.descr");
		p.setSortRank(new Integer(8350)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// The name starts lowercase, so the lookup must be getSystemParameter("LOGGING",
		// "enableAccessLog"). "EnableAccessLog" would return null, because String.equals, which
		// HashMap uses for keys, is case-sensitive.
		p.setName("enableAccessLog");	
		p.setNameKey("sysparam.context.logging.enableAccessLog"); p.setValuestring("1");
		p.setDescription("Enable access log");
		p.setDescrKey("sysparam.context.logging.enableAccessLog.descr");
		p.setSortRank(new Integer(8400)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// Also lowercase-first: the key is LOGGING_anonymizeAccessLog.
		p.setName("anonymizeAccessLog");	
		p.setNameKey("sysparam.context.logging.anonymizeAccessLog"); p.setValuestring("0");
		p.setDescription("Anonymize access log");
		p.setDescrKey("sysparam.context.logging.anonymizeAccessLog.descr");
		p.setSortRank(new Integer(8450)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		p.setName("AccessLogFile");	
		// The name key and the value are set on separate lines here; this changes nothing, since
		// both still run before the put.
		p.setNameKey("sysparam.context.logging.accesslogfile"); 
		p.setValuestring("c:/temp/vkc_access.log");
		p.setDescription("File for logging access of VKC");
		p.setDescrKey("sysparam.context.logging.accesslogfile.descr");
		p.setSortRank(new Integer(8500)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// This name starts uppercase even though it sits next to the lowercase enableAccessLog, so
		// the key is LOGGING_EnableWebdavAccessLog.
		p.setName("EnableWebdavAccessLog");	
		p.setNameKey("sysparam.context.logging.enablewebdavaccesslog");
		p.setValuestring("1");
		p.setDescription("Enable webdav access log");
		p.setDescrKey("sysparam.context.logging.enablewebdavaccesslog.descr");
		p.setSortRank(new Integer(8550)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// Filed as LOGGING_MaxWebdavLogFileSize, rank 8600.
		p.setName("MaxWebdavLogFileSize");	
		p.setNameKey("sysparam.context.logging.maxwebdavlogfilesize"); 
		p.setValuestring("1000000");
		p.setDescription("Maximum size of WebDav log files");
		p.setDescrKey("sysparam.context.logging.maxwebdavlogfilesize.descr");
		p.setSortRank(new Integer(8600)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGGING");	p.setContextKey("sysparam.context.logging");
		// Last LOGGING entry, rank 8650, filed as LOGGING_WebdavAccessLogFile.
		p.setName("WebdavAccessLogFile");	
		p.setNameKey("sysparam.context.logging.webdavaccesslogfile"); 
		p.setValuestring("c:/temp/vkc_webdav_access.log");
		p.setDescription("File for logging webdav access of VKC");
		p.setDescrKey("sysparam.context.logging.webdavaccesslogfile.descr");
		p.setSortRank(new Integer(8650)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	

		//SYSTEMPATHS
		p=new VKCSysParameter();p.setContext("SYSTEMPATHS");	p.setContextKey("sysparam.context.systempaths");
		// The SYSTEMPATHS context holds five relative paths ranked 9050 through 9250. None starts
		// with a slash, so each is resolved against whatever base directory its reader chooses.
		p.setName("DatastoreDir");	
		p.setNameKey("sysparam.context.systempaths.datastoredir"); p.setValuestring("WEB-INF/datastorage");
		p.setDescription("");
		p.setDescrKey("sysparam.context.systempaths.datastoredir.descr");
		// Rank 9050 opens the SYSTEMPATHS thousand; every path here rejects null.
		p.setSortRank(new Integer(9050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("SYSTEMPATHS");	p.setContextKey("sysparam.context.systempaths");
		p.setName("SearchIndexDir");	
		// Filed as SYSTEMPATHS_SearchIndexDir, rank 9100.
		p.setNameKey("sysparam.context.systempaths.searchindexdir"); p.setValuestring("WEB-INF/searchindex");
		p.setDescription("");
		p.setDescrKey("sysparam.context.systempaths.searchindexdir.descr");
		p.setSortRank(new Integer(9100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("SYSTEMPATHS");	p.setContextKey("sysparam.context.systempaths");
		p.setName("ClassifyIndexDir");	
		// Filed as SYSTEMPATHS_ClassifyIndexDir, rank 9150.
		p.setNameKey("sysparam.context.systempaths.classifyindexdir"); p.setValuestring("WEB-INF/classifyindex");
		p.setDescription("");
		p.setDescrKey("sysparam.context.systempaths.classifyindexdir.descr");
		p.setSortRank(new Integer(9150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("SYSTEMPATHS");	p.setContextKey("sysparam.context.systempaths");
		p.setName("ConverterDir");	
		// Filed as SYSTEMPATHS_ConverterDir, rank 9200; the default names a nested folder below
		// WEB-INF/bin.
		p.setNameKey("sysparam.context.systempaths.converterdir"); p.setValuestring("WEB-INF/bin/win32");
		p.setDescription("");
		p.setDescrKey("sysparam.context.systempaths.converterdir.descr");
		p.setSortRank(new Integer(9200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("SYSTEMPATHS");	p.setContextKey("sysparam.context.systempaths");
		p.setName("LanguageDir");	
		// The shortest path default, a bare folder name, filed as SYSTEMPATHS_LanguageDir at rank
		// 9250.
		p.setNameKey("sysparam.context.systempaths.languagedir"); p.setValuestring("lang");
		p.setDescription("");
		p.setDescrKey("sysparam.context.systempaths.languagedir.descr");
		p.setSortRank(new Integer(9250)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);					
		
		//LOGIN
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		// The LOGIN context holds nine entries ranked 10050 through 10450 (10050 + 8 × 50). This
		// first one is read-only, the only read-only entry outside SYSTEMINFO and INDEX.
		p.setName("MaxAllowedUsers");	
		p.setNameKey("sysparam.context.login.maxallowedusers"); p.setValuestring("0");
		p.setDescription("The maximum number of users allowed in VKC at the same time");
		p.setDescrKey("sysparam.context.login.maxallowedusers.descr");
		p.setSortRank(new Integer(10050)); p.setAllowNull( false );	p.setReadOnly( true );
		// Filed as LOGIN_MaxAllowedUsers with datatype code 1 and default "0".
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);							
		
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		p.setName("DefaultLoginPage");	
		// The name key uses camelCase (defaultLoginPage) while most other name keys in this class
		// are all lowercase, so it must be referenced exactly as written.
		p.setNameKey("sysparam.context.login.defaultLoginPage"); p.setValuestring("/common/Login.jsp");
		p.setDescription("Default JSP page for login into VKC");
		p.setDescrKey("sysparam.context.login.defaultLoginPage.descr");
		// Allows null, unlike the other LOGIN entries.
		p.setSortRank(new Integer(10100)); p.setAllowNull( true );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		p.setName("StandaloneModus");	
		// The name key ends in standalone while the lookup name is StandaloneModus.
		p.setNameKey("sysparam.context.login.standalone"); p.setValuestring("1");
		p.setDescription("Standalone Modus");
		p.setDescrKey("sysparam.context.login.standalone.descr");
		p.setSortRank(new Integer(10150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);							
		
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		p.setName("EnableUserRegistration");	
		// Filed as LOGIN_EnableUserRegistration, default "0".
		p.setNameKey("sysparam.context.login.enableuserregistration"); p.setValuestring("0");
		p.setDescription("Enable self registration for a user");
		p.setDescrKey("sysparam.context.login.enableuserregistration.descr");
		p.setSortRank(new Integer(10200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		p.setName("EnableGuestLogin");	
		// Filed as LOGIN_EnableGuestLogin, rank 10250, default "0".
		p.setNameKey("sysparam.context.login.enableguestlogin"); p.setValuestring("0");
		p.setDescription("Enable login for a guest user");
		p.setDescrKey("sysparam.context.login.enableguestlogin.descr");
		p.setSortRank(new Integer(10250)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		// The lock switch, mismatch count, lock time and notification are four independent
		// entries. The catalog does not tie MaxPwdMismatchCount or UserLockTime to
		// UserLockEnabled, so a reader has to check the switch itself.
		p.setName("UserLockEnabled");	
		p.setNameKey("sysparam.context.login.userlockenabled"); p.setValuestring("1");
		p.setDescription("Enables user lock management and counting of unsuccessful pwd. authentication attempts");
		p.setDescrKey("sysparam.context.login.userlockenabled.descr");
		p.setSortRank(new Integer(10300)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		p.setName("MaxPwdMismatchCount");	
		// Default "3" is text and must be parsed before it can be compared with an attempt count.
		p.setNameKey("sysparam.context.login.maxpwdmismatchcount"); p.setValuestring("3");
		p.setDescription("Maximum number of unsuccessful password authentication attempts");
		p.setDescrKey("sysparam.context.login.maxpwdmismatchcount.descr");
		p.setSortRank(new Integer(10350)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		p.setName("UserLockTime");	
		// Filed as LOGIN_UserLockTime with default "24"; per the description, its unit is hours.
		p.setNameKey("sysparam.context.login.userlocktime"); p.setValuestring("24");
		p.setDescription("User locktime (in Hours) after maximum number of unsuccessful password authentication attempts (0 = permanent)");
		p.setDescrKey("sysparam.context.login.userlocktime.descr");
		p.setSortRank(new Integer(10400)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	

		p=new VKCSysParameter();p.setContext("LOGIN");	p.setContextKey("sysparam.context.login");
		p.setName("UserLockNotification");	
		// Last LOGIN entry, rank 10450, filed as LOGIN_UserLockNotification.
		p.setNameKey("sysparam.context.login.userlocknotification"); p.setValuestring("1");
		p.setDescription("Notificate locked user after max. num. unsuccessful pwd. authentication attempts");
		p.setDescrKey("sysparam.context.login.userlocknotification.descr");
		p.setSortRank(new Integer(10450)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	

		//ARCHIVECATEGORY
		p=new VKCSysParameter();p.setContext("ARCHIVECATEGORY");	p.setContextKey("sysparam.context.archivecategory");
		// The ARCHIVECATEGORY context holds the switch and the target path, ranked 11050 and
		// 11100.
		p.setName("EnableArchiveCategory");	
		p.setNameKey("sysparam.context.archivecategory.enablearchivecategory"); p.setValuestring("0");
		p.setDescription("Enable archive (zipping) of a category");
		p.setDescrKey("sysparam.context.archivecategory.enablearchivecategory.descr");
		p.setSortRank(new Integer(11050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
		
		p=new VKCSysParameter();p.setContext("ARCHIVECATEGORY");	p.setContextKey("sysparam.context.archivecategory");
		p.setName("ArchiveCategoryPath");	
		// Filed as ARCHIVECATEGORY_ArchiveCategoryPath, with an absolute path as default and
		// datatype code 0.
		p.setNameKey("sysparam.context.archivecategory.archivecategorypath"); p.setValuestring("/tmp");
		p.setDescription("Enable archive (zipping) of a category");
		p.setDescrKey("sysparam.context.archivecategory.archivecategorypath.descr");
		p.setSortRank(new Integer(11100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		//QUOTA
		p=new VKCSysParameter();p.setContext("QUOTA");	p.setContextKey("sysparam.context.quota");
		// The QUOTA context holds two switches ranked 12050 and 12100.
		p.setName("EnableQuotaChecking");	
		p.setNameKey("sysparam.context.quota.enablequotachecking"); p.setValuestring("1");
		p.setDescription("Enables checking for quota");
		p.setDescrKey("sysparam.context.quota.enablequotachecking.descr");
		p.setSortRank(new Integer(12050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("QUOTA");	p.setContextKey("sysparam.context.quota");
		p.setName("ConsiderAdditionalDocFormats");	
		// The name key says adddocformats while the lookup name is ConsiderAdditionalDocFormats,
		// so the two cannot be derived from each other.
		p.setNameKey("sysparam.context.quota.adddocformats"); p.setValuestring("0");
		p.setDescription("Consider amount of additional document formats");
		p.setDescrKey("sysparam.context.quota.adddocformats.consideration");
		p.setSortRank(new Integer(12100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		//NEWS
		p=new VKCSysParameter();p.setContext("NEWS");	p.setContextKey("sysparam.context.news");
		// The NEWS context holds three entries ranked 13050 through 13150.
		p.setName("EnableNews");	
		p.setNameKey("sysparam.context.news.enablenews"); p.setValuestring("1");
		p.setDescription("Enable news system");
		p.setDescrKey("sysparam.context.news.enablenews.descr");
		p.setSortRank(new Integer(13050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("NEWS");	p.setContextKey("sysparam.context.news");
		p.setName("MaxCountNews");	
		// The maximum is the text "20" with datatype code 1; the caller parses it.
		p.setNameKey("sysparam.context.news.maxcountnews"); p.setValuestring("20");
		p.setDescription("Maxmium count of displayed news");
		p.setDescrKey("sysparam.context.news.maxcountnews.descr");
		p.setSortRank(new Integer(13100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("NEWS");	p.setContextKey("sysparam.context.news");
		// The name key ends in validnewsonly while the lookup key is NEWS_ConsiderValidNewsOnly.
		p.setName("ConsiderValidNewsOnly");	
		p.setNameKey("sysparam.context.news.validnewsonly"); p.setValuestring("0");
		p.setDescription("Consider valid news only");
		p.setDescrKey("sysparam.context.news.validnewsonly.descr");
		p.setSortRank(new Integer(13150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		//TRASH
		p=new VKCSysParameter();p.setContext("TRASH");	p.setContextKey("sysparam.context.trash");
		// The TRASH context holds the switch and a category id, ranked 14050 and 14100. The name
		// key is the short form enable, not the lookup name EnableTrash.
		p.setName("EnableTrash");	
		p.setNameKey("sysparam.context.trash.enable"); p.setValuestring("1");
		p.setDescription("Enables Trash");
		p.setDescrKey("sysparam.context.trash.enable.descr");
		p.setSortRank(new Integer(14050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		p=new VKCSysParameter();p.setContext("TRASH");	p.setContextKey("sysparam.context.trash");
		p.setName("TrashCategoryId");	
		// Filed as TRASH_TrashCategoryId; like the other category ids, its default is the string
		// "0".
		p.setNameKey("sysparam.context.trash.categoryid"); p.setValuestring("0");
		p.setDescription("Define a category for a trash");
		p.setDescrKey("sysparam.context.trash.categoryid.descr");
		p.setSortRank(new Integer(14100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		//STATISTICS
		p=new VKCSysParameter();p.setContext("STATISTICS");	p.setContextKey("sysparam.context.statistics");
		// STATISTICS has this single entry, filed as STATISTICS_EnableStatistics at rank 15050.
		p.setName("EnableStatistics");	
		p.setNameKey("sysparam.context.statistics.enablestatistics"); p.setValuestring("1");
		p.setDescription("Enables genartion of statistic charts");
		p.setDescrKey("sysparam.context.statistics.enablestatistics.descr");
		p.setSortRank(new Integer(15050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		//STREAM
		p=new VKCSysParameter();p.setContext("VKCSTREAMS");	p.setContextKey("sysparam.context.stream");
		// The map context is VKCSTREAMS while the context key is sysparam.context.stream. Lookups
		// must use VKCSTREAMS, e.g. getSystemParameter("VKCSTREAMS", "EnableTDF"), since
		// getSystemParameter never looks at context keys.
		p.setName("EnableTDF");	
		p.setNameKey("sysparam.context.stream.enabletdf"); p.setValuestring("1");
		p.setDescription("Enable convert to TDF stream");
		p.setDescrKey("sysparam.context.stream.enabletdf.descr");
		p.setSortRank(new Integer(16050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("VKCSTREAMS");	p.setContextKey("sysparam.context.stream");
		// Filed as VKCSTREAMS_EnableHTML, rank 16100.
		p.setName("EnableHTML");	
		p.setNameKey("sysparam.context.stream.enablehtml"); p.setValuestring("1");
		p.setDescription("Enable convert to HTML stream");
		p.setDescrKey("sysparam.context.stream.enablehtml.descr");
		p.setSortRank(new Integer(16100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		p=new VKCSysParameter();p.setContext("VKCSTREAMS");	p.setContextKey("sysparam.context.stream");
		// Filed as VKCSTREAMS_EnablePDF, rank 16150, the last of three stream switches that all
		// default to "1".
		p.setName("EnablePDF");	
		p.setNameKey("sysparam.context.stream.enablepdf"); p.setValuestring("1");
		p.setDescription("Enable convert to PDF stream");
		p.setDescrKey("sysparam.context.stream.enablepdf.descr");
		p.setSortRank(new Integer(16150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		//INDEX
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		// The INDEX context holds ten entries ranked 17050 through 17500 (17050 + 9 × 50). Per
		// their descriptions, this period counts minutes while ParameterOptimizationPeriod counts
		// hours, so the defaults 60 and 24 differ in unit.
		p.setName("OptimizationPeriod");	
		p.setNameKey("sysparam.context.index.optimizationperiod"); p.setValuestring("60");
		p.setDescription("Search Index optimization period in minutes");
		p.setDescrKey("sysparam.context.index.optimizationperiod.descr");
		p.setSortRank(new Integer(17050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);

		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		// Filed as INDEX_ParameterOptimization, rank 17100, default "1".
		p.setName("ParameterOptimization");	
		p.setNameKey("sysparam.context.index.parameteroptimization"); p.setValuestring("1");
		p.setDescription("Parameter optimization");
		p.setDescrKey("sysparam.context.index.parameteroptimization.descr");
		p.setSortRank(new Integer(17100)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		p.setName("ParameterOptimizationTime");	
		// The time of day is stored as hh:mm:ss text with datatype code 0, the same form used by
		// MAIL_CheckExpirationTime.
		p.setNameKey("sysparam.context.index.parameteroptimizationtime"); p.setValuestring("01:00:00");
		p.setDescription("Classification parameter optimization time");
		p.setDescrKey("sysparam.context.index.parameteroptimizationtime.descr");
		p.setSortRank(new Integer(17150)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(0) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		// Filed as INDEX_ParameterOptimizationPeriod with default "24".
		p.setName("ParameterOptimizationPeriod");	
		p.setNameKey("sysparam.context.index.parameteroptimizationperiod"); p.setValuestring("24");
		p.setDescription("Classification parameter optimization period in hours");
		p.setDescrKey("sysparam.context.index.parameteroptimizationperiod.descr");
		p.setSortRank(new Integer(17200)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	

		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		// Filed as INDEX_FullCrossValidation, default "0", rank 17250.
		p.setName("FullCrossValidation");	
		p.setNameKey("sysparam.context.index.fullcrossvalidation"); p.setValuestring("0");
		p.setDescription("Cross validation with all documents?");
		p.setDescrKey("sysparam.context.index.fullcrossvalidation.descr");
		p.setSortRank(new Integer(17250)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
			
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		p.setName("NumberOfNeighbors");	
		// From here to the end of INDEX, every entry is read-only. The value is kept as the text
		// given and is not interpreted anywhere in this class.
		p.setNameKey("sysparam.context.index.numberofneighbors"); p.setValuestring("-1");
		p.setDescription("k parameter of kNN-Classifier");
		p.setDescrKey("sysparam.context.index.numberofneighbors.descr");
		p.setSortRank(new Integer(17300)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		// The lookup name must use exactly the spelling RelFeatureSumTreshold; any other spelling
		// yields null.
		p.setName("RelFeatureSumTreshold");	
		p.setNameKey("sysparam.context.index.relfeaturesumtreshold"); p.setValuestring("1");
		p.setDescription("feature selection treshold");
		p.setDescrKey("sysparam.context.index.relfeaturesumtreshold.descr");
		p.setSortRank(new Integer(17350)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		// Filed as INDEX_MeanAccuracy, read-only, rank 17400.
		p.setName("MeanAccuracy");	
		p.setNameKey("sysparam.context.index.meanaccuracy"); p.setValuestring("1");
		p.setDescription("Mean accuracy of classifier");
		p.setDescrKey("sysparam.context.index.meanaccuracy.descr");
		p.setSortRank(new Integer(17400)); p.setAllowNull( false );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);		
			
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		p.setName("MeanScore");	
		p.setNameKey("sysparam.context.index.meanscore"); p.setValuestring("1");
		p.setDescription("Mean score of classifier");
		p.setDescrKey("sysparam.context.index.meanscore.descr");
		p.setSortRank(new Integer(17450)); p.setAllowNull( false );	p.setReadOnly( true );
		// The only entry in the catalog with hide set to 1; every other entry uses 0.
		p.setHide( new Integer(1)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);			
		
		p=new VKCSysParameter();p.setContext("INDEX");	p.setContextKey("sysparam.context.index");
		p.setName("LastParameterOptimization");	
		p.setNameKey("sysparam.context.index.lastparameteroptimization"); p.setValuestring("");
		p.setDescription("End time of last classification parameter optimization");
		p.setDescrKey("sysparam.context.index.lastparameteroptimization.descr");
		// This entry both allows null and is read-only, and no other entry in the catalog has that
		// combination.
		p.setSortRank(new Integer(17500)); p.setAllowNull( true );	p.setReadOnly( true );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(1) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);	
		
		//LICENSE
		p=new VKCSysParameter();p.setContext("LICENSE");	p.setContextKey("sysparam.context.license");
		// The LICENSE context has this single entry at rank 18050, filed as
		// LICENSE_EnableLicensemanagement. Its name key uses the short form management.
		p.setName("EnableLicensemanagement");	
		p.setNameKey("sysparam.context.license.management"); p.setValuestring("0");
		p.setDescription("Enable licensemanagement");
		p.setDescrKey("sysparam.context.license.management.descr");
		p.setSortRank(new Integer(18050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
		
		//LDAP
		p=new VKCSysParameter();p.setContext("LDAP");	p.setContextKey("sysparam.context.ldap");
		// The LDAP context has this single entry, the highest rank in the catalog at 19050, filed
		// as LDAP_EnableLdapSupport.
		p.setName("EnableLdapSupport");	
		p.setNameKey("sysparam.context.ldap.enableLdapSupport"); p.setValuestring("0");
		p.setDescription("Enables LDAP Support");
		p.setDescrKey("sysparam.context.ldap.enableLdapSupport.descr");
		p.setSortRank(new Integer(19050)); p.setAllowNull( false );	p.setReadOnly( false );
		p.setHide( new Integer(0)); p.setDatatype( new Integer(2) );
		systemParameters.put(p.getContext()+"_"+p.getName(),p);
	}
	
	/**
	 * Builds the same context + "_" + name key used when the map was filled and returns the stored
	 * object, or null when no entry has that key. For example, ("MAIL", "MailPort") becomes
	 * "MAIL_MailPort" and returns the entry whose value is "25". A null argument does not throw:
	 * string concatenation turns it into the text "null", so (null, "Enable") looks up
	 * "null_Enable" and returns null. The result is the shared instance from the map, so setters
	 * called on it change what every later lookup sees.
	 */
	public static VKCSysParameter getSystemParameter(String context, String name){		
		// The cast is needed because the raw map returns Object. It cannot fail here, because the
		// static block stores only VKCSysParameter objects.
		return (VKCSysParameter)systemParameters.get(context+"_"+name);
	}
}
