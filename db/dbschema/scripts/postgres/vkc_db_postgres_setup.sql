-- VKC database schema and start-up rows for PostgreSQL (load into an empty database).

-- ===================== Sequences (DBHelper.getNewId: nextval('<TABLE>_SEQ')) =====================

CREATE SEQUENCE aclids_seq START WITH 6;
CREATE SEQUENCE addcatattrs_seq;
CREATE SEQUENCE adddocattrs_seq;
CREATE SEQUENCE additionaldocumentformats_seq;
CREATE SEQUENCE categories_seq START WITH 6;
CREATE SEQUENCE categoryacls_seq START WITH 5;
CREATE SEQUENCE categorydocuments_seq;
CREATE SEQUENCE catprojectsteps_seq;
CREATE SEQUENCE defaultcatacls_seq START WITH 12;
CREATE SEQUENCE documents_seq;
CREATE SEQUENCE documentviewfields_seq START WITH 21;
CREATE SEQUENCE dynaentries_seq;
CREATE SEQUENCE dynattributes_seq;
CREATE SEQUENCE dynuserattrvalues_seq;
CREATE SEQUENCE groups_seq;
CREATE SEQUENCE languages_seq START WITH 3;
CREATE SEQUENCE ldapgroups_seq;
CREATE SEQUENCE ldapservers_seq;
CREATE SEQUENCE ldapusers_seq;
CREATE SEQUENCE license_seq;
CREATE SEQUENCE news_seq;
CREATE SEQUENCE notes_seq;
CREATE SEQUENCE projectmessages_seq;
CREATE SEQUENCE proxyusers_seq;
CREATE SEQUENCE searchqueries_seq;
CREATE SEQUENCE tabviews_seq START WITH 25;
CREATE SEQUENCE userdocmails_seq;
CREATE SEQUENCE userdocviewfields_seq;
CREATE SEQUENCE userregsearchqueries_seq;
CREATE SEQUENCE users_seq START WITH 2;
CREATE SEQUENCE vkc_avails_seq;

-- ===================== Lookup tables =====================

CREATE TABLE acltypes (
    acltypeid       INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    rank            INTEGER,
    description     TEXT
);

CREATE TABLE permissions (
    permissionid    INTEGER PRIMARY KEY,
    context         VARCHAR(255),
    token           VARCHAR(1),
    numvalue        INTEGER,
    printstring     VARCHAR(255),
    description     TEXT,
    enabled         INTEGER
);

CREATE TABLE documenttypes (
    doctypeid           INTEGER PRIMARY KEY,
    extension           VARCHAR(255),
    extension_key       VARCHAR(255),
    icon_extension      VARCHAR(255),
    mimetype            VARCHAR(255),
    imgpath             VARCHAR(1024),
    description         TEXT,
    description_short   VARCHAR(255),
    descr_key           VARCHAR(255),
    convertible         INTEGER,
    editable            INTEGER,
    internal            INTEGER
);

CREATE TABLE documentclasses (
    docclassid      INTEGER PRIMARY KEY,
    name_key        VARCHAR(255),
    descr_key       VARCHAR(255),
    flag            INTEGER
);

CREATE TABLE documentstati (
    status          INTEGER PRIMARY KEY,
    desc_key        VARCHAR(255),
    remark          TEXT
);

CREATE TABLE languages (
    languageid      INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    name_key        VARCHAR(255),
    shortname       VARCHAR(255),
    isocode         VARCHAR(255),
    defaultlanguage INTEGER
);

CREATE TABLE languagepacks (
    langpackid      INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    name_key        VARCHAR(255),
    countrycode     VARCHAR(255),
    classname       VARCHAR(255),
    classpath       VARCHAR(1024),
    description     TEXT,
    descr_key       VARCHAR(255),
    enabled         INTEGER
);

CREATE TABLE templates (
    templateid      INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    path            VARCHAR(1024),
    description     TEXT,
    previewpic      VARCHAR(1024)
);

CREATE TABLE tabviews (
    tabviewid       INTEGER PRIMARY KEY,
    uniquename      VARCHAR(255),
    flag            INTEGER,
    status          INTEGER,
    viewtypeid      INTEGER,
    enabled         INTEGER,
    hide            INTEGER
);

CREATE TABLE userratings (
    userratingid    INTEGER PRIMARY KEY,
    minpubdocscount INTEGER,
    icon            VARCHAR(1024),
    description     TEXT,
    descr_key       VARCHAR(255)
);

CREATE TABLE documentviewfields (
    fieldid         INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    namekey         VARCHAR(255),
    defaultfield    INTEGER
);

CREATE TABLE sysparameters (
    sysparameterid  INTEGER PRIMARY KEY,
    context         VARCHAR(255),
    context_key     VARCHAR(255),
    name            VARCHAR(255),
    name_key        VARCHAR(255),
    valuestring     VARCHAR(4000),
    description     TEXT,
    descr_key       VARCHAR(255),
    sort_rank       INTEGER,
    datatype        INTEGER,
    allownull       INTEGER,
    readonly        INTEGER,
    hide            INTEGER
);

-- ===================== Users and groups =====================

CREATE TABLE users (
    userid              INTEGER PRIMARY KEY,
    username            VARCHAR(255),
    passwd              VARCHAR(255),
    accountvalid        INTEGER,
    adminprivileges     INTEGER,
    manageowngroups     INTEGER,
    manageownusers      INTEGER,
    manageownusers_s_v  INTEGER,
    manageownproxies    INTEGER,
    managevirtualdoc_q  INTEGER,
    enablemessaging     INTEGER,
    passwdchanged       INTEGER,
    showemail           INTEGER,
    showtree            INTEGER,
    creatorid           INTEGER,
    dynattrsid          INTEGER,
    startcategoryid     INTEGER,
    languageid          INTEGER,
    lastchangerid       INTEGER,
    messagingtimeperiod INTEGER,
    quota               INTEGER,
    sessiontimeout      INTEGER,
    templateid          INTEGER,
    city                VARCHAR(255),
    company             VARCHAR(255),
    contacturl          VARCHAR(1024),
    department          VARCHAR(255),
    email               VARCHAR(255),
    fax                 VARCHAR(255),
    firstname           VARCHAR(255),
    homepageurl         VARCHAR(1024),
    lastname            VARCHAR(255),
    mobile              VARCHAR(255),
    phone               VARCHAR(255),
    title               VARCHAR(255),
    street              VARCHAR(255),
    zip                 VARCHAR(255),
    created             TIMESTAMP,
    lastchanged         TIMESTAMP,
    mostrecentlogin     TIMESTAMP,
    mostrecentlogout    TIMESTAMP,
    mostrecentnews      TIMESTAMP,
    passwdchangedts     TIMESTAMP,
    validfrom           TIMESTAMP,
    validuntil          TIMESTAMP,
    externalserverid    INTEGER,
    externalservertype  VARCHAR(255),
    externaluserid      VARCHAR(255),
    s_docsortmode       INTEGER,
    b_docsortmode       INTEGER,
    l_docsortmode       INTEGER,
    c_docsortmode       INTEGER,
    pwdmismatchcount    INTEGER,
    allowmanage_s_v_t   INTEGER,
    systemviewtypeid    INTEGER
);

CREATE TABLE groups (
    groupid         INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    description     TEXT,
    accountvalid    INTEGER,
    adminprivileges INTEGER,
    validfrom       TIMESTAMP,
    validuntil      TIMESTAMP,
    created         TIMESTAMP,
    creatorid       INTEGER,
    lastchanged     TIMESTAMP,
    lastchangerid   INTEGER
);

CREATE TABLE usergroups (
    userid          INTEGER,
    groupid         INTEGER,
    created         TIMESTAMP,
    creatorid       INTEGER
);

CREATE TABLE proxyusers (
    proxyid         INTEGER PRIMARY KEY,
    userid          INTEGER,
    proxyuserid     INTEGER,
    description     TEXT,
    validfrom       TIMESTAMP,
    validuntil      TIMESTAMP,
    created         TIMESTAMP,
    creatorid       INTEGER
);

CREATE TABLE dynuserattrvalues (
    userattrid      INTEGER PRIMARY KEY,
    userid          INTEGER,
    name            VARCHAR(255),
    valuestring     VARCHAR(4000),
    autorization    INTEGER
);

CREATE TABLE userdocviewfields (
    entryid         INTEGER PRIMARY KEY,
    fieldid         INTEGER,
    userid          INTEGER
);

CREATE TABLE license (
    licenseid       INTEGER,
    licensepart     INTEGER,
    languageid      INTEGER,
    licensetext     TEXT,
    validfrom       TIMESTAMP,
    validuntil      TIMESTAMP,
    is_active       SMALLINT,
    created         TIMESTAMP,
    creatorid       INTEGER
);

CREATE TABLE userlicense (
    userid          INTEGER,
    licenseid       INTEGER,
    accepted        TIMESTAMP,
    created         TIMESTAMP,
    creatorid       INTEGER
);

-- ===================== Categories, ACLs, documents =====================

CREATE TABLE categories (
    categoryid       INTEGER PRIMARY KEY,
    parentcategoryid INTEGER,
    name             VARCHAR(1024),
    aclid            INTEGER,
    dynattrsid       INTEGER,
    noteid           INTEGER,
    showdescription  INTEGER,
    initialcategory  INTEGER,
    categorytype     INTEGER,
    status           INTEGER,
    flag             INTEGER,
    accesscounter    INTEGER,
    creatorid        INTEGER,
    created          TIMESTAMP,
    lastchangerid    INTEGER,
    lastchanged      TIMESTAMP,
    lastaccessorid   INTEGER,
    lastaccessed     TIMESTAMP
);

CREATE TABLE categoryacls (
    aclentryid      INTEGER PRIMARY KEY,
    aclid           INTEGER,
    acltypeid       INTEGER,
    accessorid      INTEGER,
    permissionid    INTEGER,
    token           VARCHAR(1),
    created         TIMESTAMP,
    creatorid       INTEGER
);

CREATE TABLE defaultcatacls (
    aclentryid      INTEGER PRIMARY KEY,
    startcatid      INTEGER,
    acltypeid       INTEGER,
    accessorid      INTEGER,
    permissionid    INTEGER,
    created         TIMESTAMP,
    creatorid       INTEGER
);

CREATE TABLE documents (
    documentid           INTEGER PRIMARY KEY,
    name                 VARCHAR(1024),
    title                VARCHAR(1024),
    authorname           VARCHAR(255),
    summary              TEXT,
    archiveid            VARCHAR(255),
    typeid               INTEGER,
    docclassid           INTEGER,
    aclid                INTEGER,
    dynattrsid           INTEGER,
    noteid               INTEGER,
    publisherid          INTEGER,
    version_no           INTEGER,
    version_low          INTEGER,
    version_high         INTEGER,
    version_descr        VARCHAR(4000),
    status               INTEGER,
    flag                 INTEGER,
    creationdate         TIMESTAMP,
    published            TIMESTAMP,
    expires              TIMESTAMP,
    lastchanged          TIMESTAMP,
    lastchangerid        INTEGER,
    lastaccessed         TIMESTAMP,
    lastaccessorid       INTEGER,
    accesscounter        INTEGER,
    predocid             INTEGER,
    docsize              BIGINT,
    zipped               INTEGER,
    langpackid           INTEGER,
    lockuserid           INTEGER,
    conversion_status_id INTEGER
);

CREATE TABLE categorydocuments (
    catdocid        INTEGER PRIMARY KEY,
    categoryid      INTEGER,
    documentid      INTEGER,
    initialcategory INTEGER,
    created         TIMESTAMP,
    creatorid       INTEGER
);

CREATE TABLE additionaldocumentformats (
    adddocformatid    INTEGER PRIMARY KEY,
    documentid        INTEGER,
    doctypeid         INTEGER,
    archiveid         VARCHAR(255),
    docsize           BIGINT,
    internaldocformat INTEGER,
    zipped            INTEGER
);

CREATE TABLE alloweddocumenttypes (
    categoryid      INTEGER,
    doctypeid       INTEGER
);

CREATE TABLE categorykeywords (
    categoryid      INTEGER,
    term            VARCHAR(255),
    termdescriptor  VARCHAR(255),
    weight          DOUBLE PRECISION,
    internal        INTEGER
);

CREATE TABLE documentkeywords (
    documentid      INTEGER,
    term            VARCHAR(255),
    termdescriptor  VARCHAR(255),
    weight          DOUBLE PRECISION,
    internal        INTEGER
);

CREATE TABLE notes (
    noteid          INTEGER PRIMARY KEY,
    objectid        INTEGER,
    sourcetable     VARCHAR(255),
    successorid     INTEGER,
    text            TEXT
);

CREATE TABLE dynattributes (
    daentyrid       INTEGER PRIMARY KEY,
    dynattrid       INTEGER,
    name            VARCHAR(255),
    valuestring     VARCHAR(4000)
);

CREATE TABLE addcatattrs (
    catattrid       INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    description     TEXT,
    defaultvalue    VARCHAR(4000),
    allownull       INTEGER
);

CREATE TABLE adddocattrs (
    docattrid       INTEGER PRIMARY KEY,
    name            VARCHAR(255),
    description     TEXT,
    defaultvalue    VARCHAR(4000),
    allownull       INTEGER
);

CREATE TABLE addcatattrvalues (
    categoryid      INTEGER,
    catattrid       INTEGER,
    valuestring     VARCHAR(4000)
);

CREATE TABLE adddocattrvalues (
    documentid      INTEGER,
    docattrid       INTEGER,
    valuestring     VARCHAR(4000)
);

CREATE TABLE searchqueries (
    queryid         INTEGER PRIMARY KEY,
    categoryid      INTEGER,
    queryfield      TEXT
);

-- ===================== Per-user lists, mails, news =====================

CREATE TABLE usercatfavorites (
    userid          INTEGER,
    categoryid      INTEGER,
    created         TIMESTAMP
);

CREATE TABLE userdocfavorites (
    userid          INTEGER,
    documentid      INTEGER,
    created         TIMESTAMP
);

CREATE TABLE userdochistories (
    userid          INTEGER,
    documentid      INTEGER,
    lastaccessed    TIMESTAMP
);

CREATE TABLE userfunctionalhistories (
    userid          INTEGER,
    functionalid    INTEGER,
    lastaccessed    TIMESTAMP
);

CREATE TABLE userprojecthistories (
    userid          INTEGER,
    projectid       INTEGER,
    lastaccessed    TIMESTAMP
);

CREATE TABLE userregisteredcategories (
    userid          INTEGER,
    categoryid      INTEGER,
    inclsubdirs     INTEGER
);

CREATE TABLE userregistereddocuments (
    userid          INTEGER,
    documentid      INTEGER,
    threshold       INTEGER
);

CREATE TABLE userregsearchqueries (
    ursqid          INTEGER PRIMARY KEY,
    queryid         INTEGER,
    userid          INTEGER,
    queryfield      TEXT
);

CREATE TABLE userdocmails (
    udmid           INTEGER PRIMARY KEY,
    userid          INTEGER,
    documentid      INTEGER,
    sendon          TIMESTAMP,
    processed       INTEGER,
    wassendat       TIMESTAMP,
    reldocid        INTEGER,
    queryid         INTEGER
);

CREATE TABLE news (
    newsid          INTEGER PRIMARY KEY,
    headline        VARCHAR(1024),
    noteid          INTEGER,
    infourl         VARCHAR(1024),
    validfrom       TIMESTAMP,
    validuntil      TIMESTAMP,
    created         TIMESTAMP,
    creatorid       INTEGER
);

-- ===================== Projects (procoba) =====================

CREATE TABLE projects (
    categoryid       INTEGER PRIMARY KEY,
    externalcontacts TEXT
);

CREATE TABLE projectsubfolders (
    categoryid      INTEGER PRIMARY KEY,
    projectid       INTEGER
);

CREATE TABLE catprojectsteps (
    catprojstepid   INTEGER PRIMARY KEY,
    categoryid      INTEGER,
    step            INTEGER,
    enabled         INTEGER,
    activity        VARCHAR(1024),
    startdate       TIMESTAMP,
    enddate         TIMESTAMP,
    processorid     INTEGER,
    processedts     TIMESTAMP,
    checkerid       INTEGER,
    checkedts       TIMESTAMP
);

CREATE TABLE projectmessages (
    messageid       INTEGER PRIMARY KEY,
    projectid       INTEGER,
    recepientid     INTEGER,
    messagetext     TEXT,
    link            VARCHAR(1024),
    linkkey         VARCHAR(255),
    created         TIMESTAMP,
    creatorid       INTEGER
);

-- ===================== LDAP =====================

CREATE TABLE ldapservers (
    ldapserverid      INTEGER PRIMARY KEY,
    ldapserverurl     VARCHAR(1024),
    description       TEXT,
    authmethod        VARCHAR(255),
    basedn            VARCHAR(1024),
    usersbaserdn      VARCHAR(1024),
    groupsbaserdn     VARCHAR(1024),
    mapping_loginattr VARCHAR(255),
    mapping_email     VARCHAR(255),
    mapping_userid    VARCHAR(255),
    mapping_fullname  VARCHAR(255),
    mapping_language  VARCHAR(255),
    creatorid         INTEGER,
    created           TIMESTAMP,
    lastchangerid     INTEGER,
    lastchanged       TIMESTAMP,
    enabled           INTEGER
);

CREATE TABLE ldapusers (
    ldapuserid      INTEGER PRIMARY KEY,
    ldapserverid    INTEGER,
    ldapuserrdn     VARCHAR(1024)
);

CREATE TABLE ldapgroups (
    ldapgroupid     INTEGER PRIMARY KEY,
    ldapserverid    INTEGER,
    ldapgrouprdn    VARCHAR(1024)
);

-- ===================== Servers, converters, availability =====================

CREATE TABLE vkcserver (
    id              INTEGER PRIMARY KEY,
    hostname        VARCHAR(255),
    port            INTEGER,
    status          VARCHAR(255),
    loadfactor      INTEGER,
    jobs_requested  INTEGER
);

CREATE TABLE converter (
    id                INTEGER PRIMARY KEY,
    hostname          VARCHAR(255),
    port              INTEGER,
    status            VARCHAR(255),
    documenttypes     VARCHAR(1024),
    loadfactor        INTEGER,
    jobs_in_execution INTEGER,
    max_reiterations  INTEGER,
    timingid          INTEGER
);

CREATE TABLE convertertiming (
    id                     INTEGER PRIMARY KEY,
    polling_period_minutes INTEGER,
    time_frame_start       VARCHAR(255),
    time_frame_end         VARCHAR(255)
);

CREATE TABLE conversionstati (
    documentid      INTEGER PRIMARY KEY,
    status          VARCHAR(255),
    started         TIMESTAMP,
    finished        TIMESTAMP,
    reiterations    INTEGER,
    remark          TEXT,
    sendmail        INTEGER
);

CREATE TABLE vkc_avails (
    vkc404id        INTEGER PRIMARY KEY,
    uptime          TIMESTAMP,
    uptime_descr    TEXT,
    downtime        TIMESTAMP,
    downtime_descr  TEXT
);


-- ===================== Views: categories readable/writable per accessor =====================

CREATE VIEW categories_readable_by_user (categoryid, userid) AS
    SELECT DISTINCT c.categoryid, CASE WHEN a.acltypeid = 3 THEN 0 ELSE a.accessorid END
      FROM categories c
      JOIN categoryacls a ON a.aclid = c.aclid
      JOIN permissions p ON p.permissionid = a.permissionid
     WHERE a.acltypeid IN (1, 3) AND p.token = 'r'
       AND NOT EXISTS (SELECT 1 FROM categoryacls m JOIN permissions mp ON mp.permissionid = m.permissionid
                        WHERE m.aclid = c.aclid AND m.acltypeid = 4 AND mp.token = 'r');

CREATE VIEW categories_writable_by_user (categoryid, userid) AS
    SELECT DISTINCT c.categoryid, CASE WHEN a.acltypeid = 3 THEN 0 ELSE a.accessorid END
      FROM categories c
      JOIN categoryacls a ON a.aclid = c.aclid
      JOIN permissions p ON p.permissionid = a.permissionid
     WHERE a.acltypeid IN (1, 3) AND p.token = 'w'
       AND NOT EXISTS (SELECT 1 FROM categoryacls m JOIN permissions mp ON mp.permissionid = m.permissionid
                        WHERE m.aclid = c.aclid AND m.acltypeid = 4 AND mp.token = 'w');

CREATE VIEW categories_readable_by_group (categoryid, groupid) AS
    SELECT DISTINCT c.categoryid, a.accessorid
      FROM categories c
      JOIN categoryacls a ON a.aclid = c.aclid
      JOIN permissions p ON p.permissionid = a.permissionid
     WHERE a.acltypeid = 2 AND p.token = 'r'
       AND NOT EXISTS (SELECT 1 FROM categoryacls m JOIN permissions mp ON mp.permissionid = m.permissionid
                        WHERE m.aclid = c.aclid AND m.acltypeid = 4 AND mp.token = 'r');

CREATE VIEW categories_writable_by_group (categoryid, groupid) AS
    SELECT DISTINCT c.categoryid, a.accessorid
      FROM categories c
      JOIN categoryacls a ON a.aclid = c.aclid
      JOIN permissions p ON p.permissionid = a.permissionid
     WHERE a.acltypeid = 2 AND p.token = 'w'
       AND NOT EXISTS (SELECT 1 FROM categoryacls m JOIN permissions mp ON mp.permissionid = m.permissionid
                        WHERE m.aclid = c.aclid AND m.acltypeid = 4 AND mp.token = 'w');

CREATE VIEW categories_readable_by_lgroup (categoryid, ldapgroupid) AS
    SELECT DISTINCT c.categoryid, a.accessorid
      FROM categories c
      JOIN categoryacls a ON a.aclid = c.aclid
      JOIN permissions p ON p.permissionid = a.permissionid
     WHERE a.acltypeid = 7 AND p.token = 'r'
       AND NOT EXISTS (SELECT 1 FROM categoryacls m JOIN permissions mp ON mp.permissionid = m.permissionid
                        WHERE m.aclid = c.aclid AND m.acltypeid = 4 AND mp.token = 'r');

CREATE VIEW categories_writable_by_lgroup (categoryid, ldapgroupid) AS
    SELECT DISTINCT c.categoryid, a.accessorid
      FROM categories c
      JOIN categoryacls a ON a.aclid = c.aclid
      JOIN permissions p ON p.permissionid = a.permissionid
     WHERE a.acltypeid = 7 AND p.token = 'w'
       AND NOT EXISTS (SELECT 1 FROM categoryacls m JOIN permissions mp ON mp.permissionid = m.permissionid
                        WHERE m.aclid = c.aclid AND m.acltypeid = 4 AND mp.token = 'w');

-- ===================== Rows: ACL types and permissions =====================

INSERT INTO acltypes (acltypeid, name, rank, description) VALUES
    (1, 'user',            1, 'A single user'),
    (2, 'group',           2, 'A group of users'),
    (3, 'anyother',        3, 'Any other authenticated user'),
    (4, 'mask',            4, 'Mask: the tokens it holds are denied to everybody but administrators'),
    (5, 'owner',           5, 'Owner: in default ACLs, becomes a user entry for the creator of a new category'),
    (6, 'ldap-user',       6, 'A user of an LDAP server'),
    (7, 'ldap-group',      7, 'A group of an LDAP server'),
    (8, 'unauthenticated', 8, 'Unauthenticated user');

INSERT INTO permissions (permissionid, context, token, numvalue, printstring, description, enabled) VALUES
    (1,  'category', 'c', 1,    'change ACL',               'Change the access control list of the category', 1),
    (2,  'category', 'r', 2,    'read',                     'Read the category and its documents', 1),
    (3,  'category', 'w', 4,    'write',                    'Add and edit documents in the category', 1),
    (4,  'category', 'd', 8,    'delete documents',         'Delete documents of the category', 1),
    (5,  'category', 'C', 16,   'create subcategories',     'Create subcategories', 1),
    (6,  'category', 'D', 32,   'delete category',          'Delete the category', 1),
    (7,  'category', 'L', 64,   'create link to category',  'Create a link to the category', 1),
    (8,  'category', 'F', 128,  'follow link to category',  'Follow a link to the category', 1),
    (9,  'category', 'l', 256,  'create link to document',  'Create a link to a document', 1),
    (10, 'category', 'f', 512,  'follow link to document',  'Follow a link to a document', 1),
    (11, 'category', 'i', 1024, 'i',                        'Reserved (no code checks it)', 0),
    (12, 'category', 'M', 2048, 'M',                        'Reserved (no code checks it)', 0);

-- ===================== Rows: document types, classes, stati =====================

INSERT INTO documenttypes (doctypeid, extension, extension_key, icon_extension, mimetype, imgpath, description, description_short, descr_key, convertible, editable, internal) VALUES
    (0,  '?',    'vkc.documenttype.unknown', 'gif', '?',                             '/gfx/doctypes/unknown', 'Unknown format',              'unknown', 'vkc.documenttype.unknown.descr', 0, 0, 0),
    (1,  'TXT',  'vkc.documenttype.txt',     'gif', 'text/plain',                    '/gfx/doctypes/txt',     'Text file',                   'Text',    'vkc.documenttype.txt.descr',     1, 1, 0),
    (2,  'PDF',  'vkc.documenttype.pdf',     'gif', 'application/pdf',               '/gfx/doctypes/pdf',     'Adobe PDF document',          'PDF',     'vkc.documenttype.pdf.descr',     1, 0, 0),
    (3,  'DOC',  'vkc.documenttype.doc',     'gif', 'application/msword',            '/gfx/doctypes/doc',     'Microsoft Word document',     'Word',    'vkc.documenttype.doc.descr',     1, 1, 0),
    (4,  'HTML', 'vkc.documenttype.html',    'gif', 'text/html',                     '/gfx/doctypes/html',    'HTML document',               'HTML',    'vkc.documenttype.html.descr',    1, 0, 0),
    (5,  'PS',   'vkc.documenttype.ps',      'gif', 'application/postscript',        '/gfx/doctypes/ps',      'PostScript document',         'PS',      'vkc.documenttype.ps.descr',      1, 0, 0),
    (6,  'PPT',  'vkc.documenttype.ppt',     'gif', 'application/vnd.ms-powerpoint', '/gfx/doctypes/ppt',     'Microsoft PowerPoint slides', 'PowerPoint', 'vkc.documenttype.ppt.descr',  1, 1, 0),
    (7,  'XLS',  'vkc.documenttype.xls',     'gif', 'application/vnd.ms-excel',      '/gfx/doctypes/xls',     'Microsoft Excel workbook',    'Excel',   'vkc.documenttype.xls.descr',     1, 1, 0),
    (8,  'RTF',  'vkc.documenttype.rtf',     'gif', 'application/rtf',               '/gfx/doctypes/rtf',     'Rich Text Format document',   'RTF',     'vkc.documenttype.rtf.descr',     1, 1, 0),
    (9,  'WPD',  'vkc.documenttype.wpd',     'gif', 'application/wordperfect',       '/gfx/doctypes/wpd',     'WordPerfect document',        'WPD',     'vkc.documenttype.wpd.descr',     1, 0, 0),
    (10, 'TDF',  'vkc.documenttype.tdf',     'gif', 'text/plain',                    '/gfx/doctypes/tdf',     'VKC text format (TDF)',       'TDF',     'vkc.documenttype.tdf.descr',     1, 0, 1),
    (11, 'NOTE', 'vkc.documenttype.note',    'gif', 'text/plain',                    '/gfx/doctypes/note',    'Note',                        'Note',    'vkc.documenttype.note.descr',    0, 0, 0),
    (12, 'LINK', 'vkc.documenttype.link',    'gif', 'text/uri-list',                 '/gfx/doctypes/link',    'Link to a web page',          'Link',    'vkc.documenttype.link.descr',    0, 0, 0),
    (20, 'EML',  'vkc.documenttype.eml',     'gif', 'message/rfc822',                '/gfx/doctypes/eml',     'E-mail message',              'E-mail',  'vkc.documenttype.eml.descr',     1, 0, 0),
    (21, 'MSG',  'vkc.documenttype.msg',     'gif', 'application/vnd.ms-outlook',    '/gfx/doctypes/msg',     'Microsoft Outlook message',   'Outlook', 'vkc.documenttype.msg.descr',     1, 0, 0),
    (22, 'HTM',  'vkc.documenttype.htm',     'gif', 'text/html',                     '/gfx/doctypes/html',    'HTML document (.htm)',        'HTM',     'vkc.documenttype.htm.descr',     1, 0, 0),
    (23, 'TEX',  'vkc.documenttype.tex',     'gif', 'application/x-tex',             '/gfx/doctypes/tex',     'LaTeX document',              'LaTeX',   'vkc.documenttype.tex.descr',     1, 0, 0),
    (25, 'SXW',  'vkc.documenttype.sxw',     'gif', 'application/vnd.sun.xml.writer', '/gfx/doctypes/sxw',    'OpenOffice.org Writer document', 'Writer', 'vkc.documenttype.sxw.descr',  1, 1, 0);

INSERT INTO documentclasses (docclassid, name_key, descr_key, flag) VALUES
    (0, 'vkc.documentclass.general',       'vkc.documentclass.general.descr',       0),
    (1, 'vkc.documentclass.report',        'vkc.documentclass.report.descr',        0),
    (2, 'vkc.documentclass.manual',        'vkc.documentclass.manual.descr',        0),
    (3, 'vkc.documentclass.specification', 'vkc.documentclass.specification.descr', 0);

INSERT INTO documentstati (status, desc_key, remark) VALUES
    (0, 'vkc.documentstatus.created',  'created (VKCDocument.STATUS_CREATED)'),
    (1, 'vkc.documentstatus.inwork',   'in work'),
    (2, 'vkc.documentstatus.released', 'released'),
    (3, 'vkc.documentstatus.obsolete', 'obsolete'),
    (4, 'vkc.documentstatus.deleted',  'deleted (VKCDocument.STATUS_DELETED)');

-- ===================== Rows: languages, language packs, template =====================

INSERT INTO languages (languageid, name, name_key, shortname, isocode, defaultlanguage) VALUES
    (1, 'English', 'vkc.language.english', 'en', 'en_GB', 1),
    (2, 'German',  'vkc.language.german',  'de', 'de_DE', 0);

-- the ids Search.stemmKey expects: 1 German, 2 Spanish, 3 English
INSERT INTO languagepacks (langpackid, name, name_key, countrycode, classname, classpath, description, descr_key, enabled) VALUES
    (1, 'German',  'vkc.languagepack.de', 'de', 'vkc.analyse.Analyser_de', NULL, 'German analyser (stopwords_de.lst, abbreviations_de.lst)',  'vkc.languagepack.de.descr', 1),
    (2, 'Spanish', 'vkc.languagepack.es', 'es', 'vkc.analyse.Analyser_es', NULL, 'Spanish analyser (stopwords_es.lst, abbreviations_es.lst)', 'vkc.languagepack.es.descr', 1),
    (3, 'English', 'vkc.languagepack.gb', 'gb', 'vkc.analyse.Analyser_gb', NULL, 'English analyser (stopwords_gb.lst, abbreviations_gb.lst)', 'vkc.languagepack.gb.descr', 1);

INSERT INTO templates (templateid, name, path, description, previewpic) VALUES
    (1, 'default', '/templates', 'default template', '/templates/default/gfx/defaultlayout.jpg');

-- ===================== Rows: tabs (TabId / TabUniqueName) =====================

INSERT INTO tabviews (tabviewid, uniquename, flag, status, viewtypeid, enabled, hide) VALUES
    (1,  'DOCUMENT_TAB',                NULL, NULL, 1, 1, 0),
    (2,  'MESSENGER_TAB',               NULL, NULL, 1, 1, 0),
    (3,  'PROFILE_TAB',                 NULL, NULL, 1, 1, 0),
    (4,  'SEARCH_TAB',                  NULL, NULL, 1, 1, 0),
    (5,  'HELP_TAB',                    NULL, NULL, 1, 1, 0),
    (6,  'BESTSELLER_TAB',              NULL, NULL, 1, 1, 0),
    (7,  'LATESTADDITIONS_TAB',         NULL, NULL, 1, 1, 0),
    (8,  'HISTORY_TAB',                 NULL, NULL, 1, 1, 0),
    (9,  'FAVORITES_TAB',               NULL, NULL, 1, 1, 0),
    (10, 'NEWS_TAB',                    NULL, NULL, 1, 1, 0),
    (11, 'WORKFLOW_TAB',                NULL, NULL, 1, 1, 0),
    (12, 'TRASH_TAB',                   NULL, NULL, 1, 1, 0),
    (13, 'LICENSE_TAB',                 NULL, NULL, 1, 1, 0),
    (14, 'ADMIN_USERMANAGEMENT_TAB',    NULL, NULL, 1, 1, 0),
    (15, 'ADMIN_GROUPMANAGEMENT_TAB',   NULL, NULL, 1, 1, 0),
    (16, 'ADMIN_ACTIVEUSERS_TAB',       NULL, NULL, 1, 1, 0),
    (17, 'ADMIN_SENDEMAIL_TAB',         NULL, NULL, 1, 1, 0),
    (18, 'ADMIN_SYSTEMPARAMETERS_TAB',  NULL, NULL, 1, 1, 0),
    (19, 'ADMIN_SYSTEMDEFAULTS_TAB',    NULL, NULL, 1, 1, 0),
    (20, 'ADMIN_SYSTEMMAINTENANCE_TAB', NULL, NULL, 1, 1, 0),
    (21, 'ADMIN_NEWSMANAGEMENT_TAB',    NULL, NULL, 1, 1, 0),
    (22, 'ADMIN_SHOWSTATISTICS_TAB',    NULL, NULL, 1, 1, 0),
    (23, 'ADMIN_LDAP_TAB',              NULL, NULL, 1, 1, 0),
    (24, 'ADMIN_LICENSE_TAB',           NULL, NULL, 1, 1, 0);

-- ===================== Rows: user ratings, document view fields =====================

INSERT INTO userratings (userratingid, minpubdocscount, icon, description, descr_key) VALUES
    (1, 0,         '/gfx/rating_1.gif', 'Newcomer',    'vkc.userrating.newcomer'),
    (2, 1048576,   '/gfx/rating_2.gif', 'Contributor', 'vkc.userrating.contributor'),
    (3, 10485760,  '/gfx/rating_3.gif', 'Author',      'vkc.userrating.author'),
    (4, 104857600, '/gfx/rating_4.gif', 'Expert',      'vkc.userrating.expert');

INSERT INTO documentviewfields (fieldid, name, namekey, defaultfield) VALUES
    (1,  'fileName',          'vkc.documentview.fileName',          1),
    (2,  'fileFormat',        'vkc.documentview.fileFormat',        1),
    (3,  'fileSize',          'vkc.documentview.fileSize',          1),
    (4,  'classType',         'vkc.documentview.classType',         0),
    (5,  'statusType',        'vkc.documentview.statusType',        0),
    (6,  'versionNo',         'vkc.documentview.versionNo',         1),
    (7,  'versionLabel',      'vkc.documentview.versionLabel',      0),
    (8,  'versionDescr',      'vkc.documentview.versionDescr',      0),
    (9,  'creationDate',      'vkc.documentview.creationDate',      0),
    (10, 'expires',           'vkc.documentview.expires',           0),
    (11, 'published',         'vkc.documentview.published',         1),
    (12, 'author',            'vkc.documentview.author',            0),
    (13, 'publisher',         'vkc.documentview.publisher',         1),
    (14, 'accessCount',       'vkc.documentview.accessCount',       0),
    (15, 'lastAccessed',      'vkc.documentview.lastAccessed',      0),
    (16, 'keywords',          'vkc.documentview.keywords',          0),
    (17, 'description',       'vkc.documentview.description',       1),
    (18, 'additionalFormats', 'vkc.documentview.additionalFormats', 1),
    (19, 'dynaAttributes',    'vkc.documentview.dynaAttributes',    0),
    (20, 'addAttributes',     'vkc.documentview.addAttributes',     0);

-- ===================== Rows: system parameters (as listed in vkc/license/SystemParameters.java) =====================

INSERT INTO sysparameters (sysparameterid, context, context_key, name, name_key, valuestring, description, descr_key, sort_rank, datatype, allownull, readonly, hide) VALUES
    (1, 'WORKFLOW', 'sysparam.context.workflow', 'Enable', 'sysparam.context.workflow.enable', '1', 'Activate the workflow-module or not', 'sysparam.context.workflow.enable.descr', 50, 2, 0, 0, 0),
    (2, 'WORKFLOW', 'sysparam.context.workflow', 'SendMail', 'sysparam.context.workflow.sendMailOnAssignments', '1', 'Send mails on assignment of workitems or not', 'sysparam.context.workflow.sendMailOnAssignments.descr', 100, 2, 0, 0, 0),
    (3, 'WORKFLOW', 'sysparam.context.workflow', 'ShowDatatype', 'sysparam.context.workflow.showdatatype', '1', 'Show datatypes of workitems or not', 'sysparam.context.workflow.showdatatype.descr', 150, 2, 0, 0, 0),
    (4, 'SYSTEMINFO', 'sysparam.context.systeminfo', 'DBName', 'sysparam.context.systeminfo.dbname', 'vkc', 'Name of the VKC database', 'sysparam.context.systeminfo.dbname.descr', 1050, 0, 0, 1, 0),
    (5, 'SYSTEMINFO', 'sysparam.context.systeminfo', 'DBMS', 'sysparam.context.systeminfo.dbms', 'PostgreSQL', 'VKC database management system', 'sysparam.context.systeminfo.dbms.descr', 1100, 0, 0, 1, 0),
    (6, 'SYSTEMINFO', 'sysparam.context.systeminfo', 'DBCopyright', 'sysparam.context.systeminfo.dbcopyright', 'Acme Research', 'Owner of the db schema', 'sysparam.context.systeminfo.dbcopyright.descr', 1150, 0, 0, 1, 0),
    (7, 'SYSTEMINFO', 'sysparam.context.systeminfo', 'DBVersionHigh', 'sysparam.context.systeminfo.dbversionhigh', '1', 'Database Version High Number', 'sysparam.context.systeminfo.dbversionhigh.descr', 1200, 1, 0, 1, 0),
    (8, 'SYSTEMINFO', 'sysparam.context.systeminfo', 'DBVersionLow', 'sysparam.context.systeminfo.dbversionlow', '156', 'Database Version Low Number', 'sysparam.context.systeminfo.dbversionlow.descr', 1250, 1, 0, 1, 0),
    (9, 'SYSTEMINFO', 'sysparam.context.systeminfo', 'DBCreationDate', 'sysparam.context.systeminfo.dbcreationdate', '2005-08-18', 'Database Creation Date', 'sysparam.context.systeminfo.dbcreationdate.descr', 1300, 0, 0, 1, 0),
    (10, 'ARCHIVE', 'sysparam.context.archive', 'StartBackupHour', 'sysparam.context.archive.startbackuphour', '0', 'Scheduling hour for backup (start)', 'sysparam.context.archive.startbackuphour.descr', 2050, 1, 0, 0, 0),
    (11, 'ARCHIVE', 'sysparam.context.archive', 'EndBackupHour', 'sysparam.context.archive.endbackuphour', '3', 'Scheduling hour for backup (end)', 'sysparam.context.archive.endbackuphour.descr', 2100, 1, 0, 0, 0),
    (12, 'ARCHIVE', 'sysparam.context.archive', 'CleaningPeriod', 'sysparam.context.archive.cleaningperiod', '7', 'Cleaning period of the data archive in days', 'sysparam.context.archive.cleaningperiod.descr', 2150, 1, 0, 0, 0),
    (13, 'ARCHIVE', 'sysparam.context.archive', 'MinimumAge', 'sysparam.context.archive.minimumage', '30', 'Minimum Age of files can be deleted in minutes', 'sysparam.context.archive.minimumage.descr', 2200, 1, 0, 0, 0),
    (14, 'DOCUMENT', 'sysparam.context.document', 'EnableMultiIcon', 'sysparam.context.document.enablemultiicon', '1', 'Enable different icons for different documenttypes ', 'sysparam.context.document.enablemultiicon.descr', 3050, 2, 0, 0, 0),
    (15, 'DOCUMENT', 'sysparam.context.document', 'EnableDocumentStatusCoverage', 'sysparam.context.document.enabledocumentstatuscoverage', '0', 'Enable input of document status', 'sysparam.context.document.enabledocumentstatuscoverage.descr', 3100, 2, 0, 0, 0),
    (16, 'DOCUMENT', 'sysparam.context.document', 'EnableDocumentClassCoverage', 'sysparam.context.document.enabledocumentclasscoverage', '0', 'Enable input of document class', 'sysparam.context.document.enabledocumentclasscoverage.descr', 3150, 2, 0, 0, 0),
    (17, 'DOCUMENT', 'sysparam.context.document', 'EnableDocumentCreationDateCoverage', 'sysparam.context.document.enabledocumentcreationdatecoverage', '0', 'Enable input of document creation date', 'sysparam.context.document.enabledocumentcreationdatecoverage.descr', 3200, 2, 0, 0, 0),
    (18, 'DOCUMENT', 'sysparam.context.document', 'EnableDocumentVersionManagement', 'sysparam.context.document.enabledocumentversionmanagement', '0', 'Enable input of document creation date', 'sysparam.context.document.enabledocumentversionmanagement.descr', 3250, 2, 0, 0, 0),
    (19, 'DOCUMENT', 'sysparam.context.document', 'EnableDocumentTitle', 'sysparam.context.document.enabledocumenttitle', '1', 'Enable automatically title of document', 'sysparam.context.document.enabledocumenttitle.descr', 3300, 2, 0, 0, 0),
    (20, 'DOCUMENT', 'sysparam.context.document', 'EnableDocumentKeyword', 'sysparam.context.document.enabledocumentkeyword', '1', 'Enable automatically generate keyword of document', 'sysparam.context.document.enabledocumentkeyword.descr', 3350, 2, 0, 0, 0),
    (21, 'DOCUMENT', 'sysparam.context.document', 'EnableDocumentDescription', 'sysparam.context.document.enabledocumentdescription', '1', 'Enable automatically description of document', 'sysparam.context.document.enabledocumentdescription.descr', 3400, 2, 0, 0, 0),
    (22, 'CATEGORYVIEW', 'sysparam.context.categoryview', 'EnableClusterCategory', 'sysparam.context.categoryview.enableclustercategory', '0', 'Enable clustering of all category documents', 'sysparam.context.categoryview.enableclustercategory.descr', 4050, 2, 0, 0, 0),
    (23, 'CATEGORYVIEW', 'sysparam.context.categoryview', 'EnableCountCatDocs', 'sysparam.context.categoryview.enablecountcatdocs', '0', 'Enable computation of count of subcats. and docs.', 'sysparam.context.categoryview.enablecountcatdocs.descr', 4100, 2, 0, 0, 0),
    (24, 'CATEGORYVIEW', 'sysparam.context.categoryview', 'ListAccessibleCategoriesOnly', 'sysparam.context.categoryview.listaccessiblecategoriesonly', '1', 'List only accessible categories', 'sysparam.context.categoryview.listaccessiblecategoriesonly.descr', 4150, 2, 0, 0, 0),
    (25, 'CATEGORYVIEW', 'sysparam.context.categoryview', 'MarkForbiddenCategories', 'sysparam.context.categoryview.markforbiddencategories', '1', 'Mark forbidden categories with special icon', 'sysparam.context.categoryview.markforbiddencategories.descr', 4200, 2, 0, 0, 0),
    (26, 'CATEGORYVIEW', 'sysparam.context.categoryview', 'DisplayEmptyFoldersWithEmptyIcon', 'sysparam.context.categoryview.emptyfolder', '0', 'Display special icon if folder is empty', 'sysparam.context.categoryview.emptyfolder.descr', 4250, 2, 1, 0, 0),
    (27, 'CATEGORYVIEW', 'sysparam.context.categoryview', 'ShowDisplayAscii', 'sysparam.context.categoryview.showdisplayascii', '1', 'Show link to display document in ascii format', 'sysparam.context.categoryview.showdisplayascii.descr', 4300, 2, 0, 0, 0),
    (28, 'PROJECTMANAGEMENT', 'sysparam.context.projectmanagement', 'EnableProjectManagement', 'sysparam.context.projectmanagement.enableprojectmanagement', '0', 'Enable project management', 'sysparam.context.projectmanagement.enableprojectmanagement.descr', 5050, 2, 0, 0, 0),
    (29, 'PROJECTMANAGEMENT', 'sysparam.context.projectmanagement', 'ProjectRootCategoryId', 'sysparam.context.projectmanagement.projectrootcategoryid', '3', 'ID of the root category for projectmanagement', 'sysparam.context.projectmanagement.projectrootcategoryid.descr', 5100, 1, 0, 0, 0),
    (30, 'PROJECTMANAGEMENT', 'sysparam.context.projectmanagement', 'TemplatesRootCategoryId', 'sysparam.context.projectmanagement.templatesrootcategoryid', '4', 'ID of the template category', 'sysparam.context.projectmanagement.templatesrootcategoryid.descr', 5150, 1, 0, 0, 0),
    (31, 'FUNCTIONALVIEW', 'sysparam.context.functionalview', 'FunctionalViewRootCategoryId', 'sysparam.context.functionalview.functionalviewrootcategoryid', '5', 'ID of the root category for functional views', 'sysparam.context.functionalview.functionalviewrootcategoryid.descr', 6050, 1, 0, 0, 0),
    (32, 'MAIL', 'sysparam.context.mail', 'EnableMail', 'sysparam.context.mail.enablemail', '1', 'Enable Mail', 'sysparam.context.mail.enablemail.descr', 7050, 2, 0, 0, 0),
    (33, 'MAIL', 'sysparam.context.mail', 'NotificationCheckPeriod', 'sysparam.context.mail.notificationcheckperiod', '10', 'Period of minutes to check for notifications', 'sysparam.context.mail.notificationcheckperiod.descr', 7100, 1, 0, 0, 0),
    (34, 'MAIL', 'sysparam.context.mail', 'DeleteDocumentPeriod', 'sysparam.context.mail.deletedocumentperiod', '28', 'Period of days when document should be deleted', 'sysparam.context.mail.deletedocumentperiod.descr', 7150, 1, 0, 0, 0),
    (35, 'MAIL', 'sysparam.context.mail', 'CheckExpirationTime', 'sysparam.context.mail.checkexpirationtime', '00:00:00', 'Time, when the expiration thread should be called', 'sysparam.context.mail.checkexpirationtime.descr', 7200, 0, 0, 0, 0),
    (36, 'MAIL', 'sysparam.context.mail', 'RootURL', 'sysparam.context.mail.rooturl', 'http://localhost:8080', 'URL of ', 'sysparam.context.mail.rooturl.descr', 7250, 0, 0, 0, 0),
    (37, 'MAIL', 'sysparam.context.mail', 'AdminEmail', 'sysparam.context.mail.adminemail', 'vkc@localhost', 'EMail adress of the administrator', 'sysparam.context.mail.adminemail.descr', 7300, 0, 0, 0, 0),
    (38, 'MAIL', 'sysparam.context.mail', 'MailServer', 'sysparam.context.mail.mailserver', 'localhost', 'Mailservers adress', 'sysparam.context.mail.mailserver.descr', 7350, 0, 0, 0, 0),
    (39, 'MAIL', 'sysparam.context.mail', 'MailUsername', 'sysparam.context.mail.mailusername', '', 'Mailservers username', 'sysparam.context.mail.mailusername.descr', 7400, 0, 1, 0, 0),
    (40, 'MAIL', 'sysparam.context.mail', 'MailPassword', 'sysparam.context.mail.mailpassword', '', 'Mailservers password', 'sysparam.context.mail.mailpassword.descr', 7450, 0, 1, 0, 0),
    (41, 'MAIL', 'sysparam.context.mail', 'MailPort', 'sysparam.context.mail.mailport', '25', 'Mailservers port: (Default: 25)', 'sysparam.context.mail.mailport.descr', 7500, 1, 0, 0, 0),
    (42, 'MAIL', 'sysparam.context.mail', 'MailSsl', 'sysparam.context.mail.mailssl', '0', 'Use SSL connection with the mailserver', 'sysparam.context.mail.mailssl.descr', 7550, 2, 0, 0, 0),
    (43, 'MAIL', 'sysparam.context.mail', 'MailUntrustedCertificate', 'sysparam.context.mail.mailuntrustedcertificate', '0', 'Allow untrusted certificates for SSL connection with the mailserver', 'sysparam.context.mail.mailuntrustedcertificate.descr', 7600, 2, 0, 0, 0),
    (44, 'LOGGING', 'sysparam.context.logging', 'EnableLogging', 'sysparam.context.logging.enablelogging', '1', '', 'sysparam.context.logging.enablelogging.descr', 8050, 2, 0, 0, 0),
    (45, 'LOGGING', 'sysparam.context.logging', 'MaxLogFileCount', 'sysparam.context.logging.maxlogfilecount', '1', '', 'sysparam.context.logging.maxlogfilecount.descr', 8100, 1, 0, 0, 0),
    (46, 'LOGGING', 'sysparam.context.logging', 'MaxLogFileSize', 'sysparam.context.logging.maxlogfilesize', '1000000', '', 'sysparam.context.logging.maxlogfilesize.descr', 8150, 1, 0, 0, 0),
    (47, 'LOGGING', 'sysparam.context.logging', 'LoggingLevel', 'sysparam.context.logging.logginglevel', '1', '', 'sysparam.context.logging.logginglevel.descr', 8200, 1, 0, 0, 0),
    (48, 'LOGGING', 'sysparam.context.logging', 'InfoLogFile', 'sysparam.context.logging.infologfile', 'WEB-INF/log/vkc_info.log', 'File for logging infos of VKC', 'sysparam.context.logging.infologfile.descr', 8250, 0, 0, 0, 0),
    (49, 'LOGGING', 'sysparam.context.logging', 'ErrorLogFile', 'sysparam.context.logging.errorlogfile', 'WEB-INF/log/vkc_error.log', 'File for logging errors of VKC', 'sysparam.context.logging.errorlogfile.descr', 8300, 0, 0, 0, 0),
    (50, 'LOGGING', 'sysparam.context.logging', 'enableAccessLog', 'sysparam.context.logging.enableAccessLog', '1', 'Enable access log', 'sysparam.context.logging.enableAccessLog.descr', 8400, 2, 0, 0, 0),
    (51, 'LOGGING', 'sysparam.context.logging', 'anonymizeAccessLog', 'sysparam.context.logging.anonymizeAccessLog', '0', 'Anonymize access log', 'sysparam.context.logging.anonymizeAccessLog.descr', 8450, 2, 0, 0, 0),
    (52, 'LOGGING', 'sysparam.context.logging', 'AccessLogFile', 'sysparam.context.logging.accesslogfile', 'WEB-INF/log/vkc_access.log', 'File for logging access of VKC', 'sysparam.context.logging.accesslogfile.descr', 8500, 0, 0, 0, 0),
    (53, 'LOGGING', 'sysparam.context.logging', 'EnableWebdavAccessLog', 'sysparam.context.logging.enablewebdavaccesslog', '1', 'Enable webdav access log', 'sysparam.context.logging.enablewebdavaccesslog.descr', 8550, 2, 0, 0, 0),
    (54, 'LOGGING', 'sysparam.context.logging', 'MaxWebdavLogFileSize', 'sysparam.context.logging.maxwebdavlogfilesize', '1000000', 'Maximum size of WebDav log files', 'sysparam.context.logging.maxwebdavlogfilesize.descr', 8600, 1, 0, 0, 0),
    (55, 'LOGGING', 'sysparam.context.logging', 'WebdavAccessLogFile', 'sysparam.context.logging.webdavaccesslogfile', 'WEB-INF/log/vkc_webdav_access.log', 'File for logging webdav access of VKC', 'sysparam.context.logging.webdavaccesslogfile.descr', 8650, 0, 0, 0, 0),
    (56, 'SYSTEMPATHS', 'sysparam.context.systempaths', 'DatastoreDir', 'sysparam.context.systempaths.datastoredir', 'WEB-INF/datastorage', '', 'sysparam.context.systempaths.datastoredir.descr', 9050, 0, 0, 0, 0),
    (57, 'SYSTEMPATHS', 'sysparam.context.systempaths', 'SearchIndexDir', 'sysparam.context.systempaths.searchindexdir', 'WEB-INF/searchindex', '', 'sysparam.context.systempaths.searchindexdir.descr', 9100, 0, 0, 0, 0),
    (58, 'SYSTEMPATHS', 'sysparam.context.systempaths', 'ClassifyIndexDir', 'sysparam.context.systempaths.classifyindexdir', 'WEB-INF/classifyindex', '', 'sysparam.context.systempaths.classifyindexdir.descr', 9150, 0, 0, 0, 0),
    (59, 'SYSTEMPATHS', 'sysparam.context.systempaths', 'ConverterDir', 'sysparam.context.systempaths.converterdir', 'WEB-INF/bin/unix', '', 'sysparam.context.systempaths.converterdir.descr', 9200, 0, 0, 0, 0),
    (60, 'SYSTEMPATHS', 'sysparam.context.systempaths', 'LanguageDir', 'sysparam.context.systempaths.languagedir', 'lang', '', 'sysparam.context.systempaths.languagedir.descr', 9250, 0, 0, 0, 0),
    (61, 'LOGIN', 'sysparam.context.login', 'MaxAllowedUsers', 'sysparam.context.login.maxallowedusers', '0', 'The maximum number of users allowed in VKC at the same time', 'sysparam.context.login.maxallowedusers.descr', 10050, 1, 0, 1, 0),
    (62, 'LOGIN', 'sysparam.context.login', 'DefaultLoginPage', 'sysparam.context.login.defaultLoginPage', '/common/Login.jsp', 'Default JSP page for login into VKC', 'sysparam.context.login.defaultLoginPage.descr', 10100, 0, 1, 0, 0),
    (63, 'LOGIN', 'sysparam.context.login', 'StandaloneModus', 'sysparam.context.login.standalone', '1', 'Standalone Modus', 'sysparam.context.login.standalone.descr', 10150, 2, 0, 0, 0),
    (64, 'LOGIN', 'sysparam.context.login', 'EnableUserRegistration', 'sysparam.context.login.enableuserregistration', '0', 'Enable self registration for a user', 'sysparam.context.login.enableuserregistration.descr', 10200, 2, 0, 0, 0),
    (65, 'LOGIN', 'sysparam.context.login', 'EnableGuestLogin', 'sysparam.context.login.enableguestlogin', '0', 'Enable login for a guest user', 'sysparam.context.login.enableguestlogin.descr', 10250, 2, 0, 0, 0),
    (66, 'LOGIN', 'sysparam.context.login', 'UserLockEnabled', 'sysparam.context.login.userlockenabled', '1', 'Enables user lock management and counting of unsuccessful pwd. authentication attempts', 'sysparam.context.login.userlockenabled.descr', 10300, 2, 0, 0, 0),
    (67, 'LOGIN', 'sysparam.context.login', 'MaxPwdMismatchCount', 'sysparam.context.login.maxpwdmismatchcount', '3', 'Maximum number of unsuccessful password authentication attempts', 'sysparam.context.login.maxpwdmismatchcount.descr', 10350, 1, 0, 0, 0),
    (68, 'LOGIN', 'sysparam.context.login', 'UserLockTime', 'sysparam.context.login.userlocktime', '24', 'User locktime (in Hours) after maximum number of unsuccessful password authentication attempts (0 = permanent)', 'sysparam.context.login.userlocktime.descr', 10400, 1, 0, 0, 0),
    (69, 'LOGIN', 'sysparam.context.login', 'UserLockNotification', 'sysparam.context.login.userlocknotification', '1', 'Notificate locked user after max. num. unsuccessful pwd. authentication attempts', 'sysparam.context.login.userlocknotification.descr', 10450, 2, 0, 0, 0),
    (70, 'ARCHIVECATEGORY', 'sysparam.context.archivecategory', 'EnableArchiveCategory', 'sysparam.context.archivecategory.enablearchivecategory', '0', 'Enable archive (zipping) of a category', 'sysparam.context.archivecategory.enablearchivecategory.descr', 11050, 2, 0, 0, 0),
    (71, 'ARCHIVECATEGORY', 'sysparam.context.archivecategory', 'ArchiveCategoryPath', 'sysparam.context.archivecategory.archivecategorypath', '/tmp', 'Enable archive (zipping) of a category', 'sysparam.context.archivecategory.archivecategorypath.descr', 11100, 0, 0, 0, 0),
    (72, 'QUOTA', 'sysparam.context.quota', 'EnableQuotaChecking', 'sysparam.context.quota.enablequotachecking', '1', 'Enables checking for quota', 'sysparam.context.quota.enablequotachecking.descr', 12050, 2, 0, 0, 0),
    (73, 'QUOTA', 'sysparam.context.quota', 'ConsiderAdditionalDocFormats', 'sysparam.context.quota.adddocformats', '0', 'Consider amount of additional document formats', 'sysparam.context.quota.adddocformats.consideration', 12100, 2, 0, 0, 0),
    (74, 'NEWS', 'sysparam.context.news', 'EnableNews', 'sysparam.context.news.enablenews', '1', 'Enable news system', 'sysparam.context.news.enablenews.descr', 13050, 2, 0, 0, 0),
    (75, 'NEWS', 'sysparam.context.news', 'MaxCountNews', 'sysparam.context.news.maxcountnews', '20', 'Maxmium count of displayed news', 'sysparam.context.news.maxcountnews.descr', 13100, 1, 0, 0, 0),
    (76, 'NEWS', 'sysparam.context.news', 'ConsiderValidNewsOnly', 'sysparam.context.news.validnewsonly', '0', 'Consider valid news only', 'sysparam.context.news.validnewsonly.descr', 13150, 2, 0, 0, 0),
    (77, 'TRASH', 'sysparam.context.trash', 'EnableTrash', 'sysparam.context.trash.enable', '1', 'Enables Trash', 'sysparam.context.trash.enable.descr', 14050, 2, 0, 0, 0),
    (78, 'TRASH', 'sysparam.context.trash', 'TrashCategoryId', 'sysparam.context.trash.categoryid', '2', 'Define a category for a trash', 'sysparam.context.trash.categoryid.descr', 14100, 1, 0, 0, 0),
    (79, 'STATISTICS', 'sysparam.context.statistics', 'EnableStatistics', 'sysparam.context.statistics.enablestatistics', '1', 'Enables genartion of statistic charts', 'sysparam.context.statistics.enablestatistics.descr', 15050, 2, 0, 0, 0),
    (80, 'VKCSTREAMS', 'sysparam.context.stream', 'EnableTDF', 'sysparam.context.stream.enabletdf', '1', 'Enable convert to TDF stream', 'sysparam.context.stream.enabletdf.descr', 16050, 2, 0, 0, 0),
    (81, 'VKCSTREAMS', 'sysparam.context.stream', 'EnableHTML', 'sysparam.context.stream.enablehtml', '1', 'Enable convert to HTML stream', 'sysparam.context.stream.enablehtml.descr', 16100, 2, 0, 0, 0),
    (82, 'VKCSTREAMS', 'sysparam.context.stream', 'EnablePDF', 'sysparam.context.stream.enablepdf', '1', 'Enable convert to PDF stream', 'sysparam.context.stream.enablepdf.descr', 16150, 2, 0, 0, 0),
    (83, 'INDEX', 'sysparam.context.index', 'OptimizationPeriod', 'sysparam.context.index.optimizationperiod', '60', 'Search Index optimization period in minutes', 'sysparam.context.index.optimizationperiod.descr', 17050, 1, 0, 0, 0),
    (84, 'INDEX', 'sysparam.context.index', 'ParameterOptimization', 'sysparam.context.index.parameteroptimization', '1', 'Parameter optimization', 'sysparam.context.index.parameteroptimization.descr', 17100, 2, 0, 0, 0),
    (85, 'INDEX', 'sysparam.context.index', 'ParameterOptimizationTime', 'sysparam.context.index.parameteroptimizationtime', '01:00:00', 'Classification parameter optimization time', 'sysparam.context.index.parameteroptimizationtime.descr', 17150, 0, 0, 0, 0),
    (86, 'INDEX', 'sysparam.context.index', 'ParameterOptimizationPeriod', 'sysparam.context.index.parameteroptimizationperiod', '24', 'Classification parameter optimization period in hours', 'sysparam.context.index.parameteroptimizationperiod.descr', 17200, 1, 0, 0, 0),
    (87, 'INDEX', 'sysparam.context.index', 'FullCrossValidation', 'sysparam.context.index.fullcrossvalidation', '0', 'Cross validation with all documents?', 'sysparam.context.index.fullcrossvalidation.descr', 17250, 2, 0, 0, 0),
    (88, 'INDEX', 'sysparam.context.index', 'NumberOfNeighbors', 'sysparam.context.index.numberofneighbors', '-1', 'k parameter of kNN-Classifier', 'sysparam.context.index.numberofneighbors.descr', 17300, 1, 0, 1, 0),
    (89, 'INDEX', 'sysparam.context.index', 'RelFeatureSumTreshold', 'sysparam.context.index.relfeaturesumtreshold', '1', 'feature selection treshold', 'sysparam.context.index.relfeaturesumtreshold.descr', 17350, 1, 0, 1, 0),
    (90, 'INDEX', 'sysparam.context.index', 'MeanAccuracy', 'sysparam.context.index.meanaccuracy', '1', 'Mean accuracy of classifier', 'sysparam.context.index.meanaccuracy.descr', 17400, 1, 0, 1, 0),
    (91, 'INDEX', 'sysparam.context.index', 'MeanScore', 'sysparam.context.index.meanscore', '1', 'Mean score of classifier', 'sysparam.context.index.meanscore.descr', 17450, 1, 0, 1, 1),
    (92, 'INDEX', 'sysparam.context.index', 'LastParameterOptimization', 'sysparam.context.index.lastparameteroptimization', '', 'End time of last classification parameter optimization', 'sysparam.context.index.lastparameteroptimization.descr', 17500, 1, 1, 1, 0),
    (93, 'LICENSE', 'sysparam.context.license', 'EnableLicensemanagement', 'sysparam.context.license.management', '0', 'Enable licensemanagement', 'sysparam.context.license.management.descr', 18050, 2, 0, 0, 0),
    (94, 'LDAP', 'sysparam.context.ldap', 'EnableLdapSupport', 'sysparam.context.ldap.enableLdapSupport', '0', 'Enables LDAP Support', 'sysparam.context.ldap.enableLdapSupport.descr', 19050, 2, 0, 0, 0);

-- ===================== Rows: converter timing =====================

INSERT INTO convertertiming (id, polling_period_minutes, time_frame_start, time_frame_end) VALUES
    (0, 1, '00:00', '23:59');

-- ===================== Rows: administrator and root category =====================

INSERT INTO users (userid, username, passwd, accountvalid, adminprivileges, manageowngroups, manageownusers, manageownusers_s_v,
                   manageownproxies, managevirtualdoc_q, enablemessaging, passwdchanged, showemail, showtree,
                   creatorid, dynattrsid, startcategoryid, languageid, lastchangerid, messagingtimeperiod, quota, sessiontimeout, templateid,
                   city, company, contacturl, department, email, fax, firstname, homepageurl, lastname, mobile, phone, title, street, zip,
                   created, lastchanged, mostrecentlogin, mostrecentlogout, mostrecentnews, passwdchangedts, validfrom, validuntil,
                   externalserverid, externalservertype, externaluserid,
                   s_docsortmode, b_docsortmode, l_docsortmode, c_docsortmode, pwdmismatchcount, allowmanage_s_v_t, systemviewtypeid)
VALUES (1, 'admin', '9v3/5IyQjesPTDvTbAMucg==', 1, 1, 0, 0, 0,
        0, 0, 1, 1, 1, 0,
        NULL, NULL, 1, 1, 1, 15, NULL, 60, 1,
        '', '', '', '', '', '', 'System', '', 'Administrator', '', '', '', '', '',
        CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, NULL, NULL, NULL, CURRENT_TIMESTAMP, NULL, NULL,
        NULL, '', NULL,
        1, 12, 2, 2, 0, 1, 2);

INSERT INTO categories (categoryid, parentcategoryid, name, aclid, dynattrsid, noteid, showdescription, initialcategory, categorytype,
                        status, flag, accesscounter, creatorid, created, lastchangerid, lastchanged, lastaccessorid, lastaccessed)
VALUES (1, NULL, 'VKC', 1, NULL, NULL, 1, 1, 0,
        2, 2, 0, 1, CURRENT_TIMESTAMP, 1, CURRENT_TIMESTAMP, NULL, NULL),
-- the trash (TRASH TrashCategoryId); its ACL has no entries, so only administrators see it
       (2, 1, 'Trash', 2, NULL, NULL, 1, 1, 0,
        2, 4, 0, 1, CURRENT_TIMESTAMP, 1, CURRENT_TIMESTAMP, NULL, NULL),
-- the roots of the projects (PROJECTMANAGEMENT ProjectRootCategoryId), of the project templates
-- (TemplatesRootCategoryId) and of the functional views (FUNCTIONALVIEW FunctionalViewRootCategoryId);
-- like the root, everybody may read them and only administrators may add to them
       (3, 1, 'Projects', 3, NULL, NULL, 1, 0, 0,
        2, 2, 0, 1, CURRENT_TIMESTAMP, 1, CURRENT_TIMESTAMP, NULL, NULL),
       (4, 1, 'Project templates', 4, NULL, NULL, 1, 0, 0,
        2, 2, 0, 1, CURRENT_TIMESTAMP, 1, CURRENT_TIMESTAMP, NULL, NULL),
       (5, 1, 'Functional views', 5, NULL, NULL, 1, 0, 0,
        2, 2, 0, 1, CURRENT_TIMESTAMP, 1, CURRENT_TIMESTAMP, NULL, NULL);

INSERT INTO categoryacls (aclentryid, aclid, acltypeid, accessorid, permissionid, token, created, creatorid) VALUES
    (1, 1, 3, 0, 2, 'r', CURRENT_TIMESTAMP, 1),
    (2, 3, 3, 0, 2, 'r', CURRENT_TIMESTAMP, 1),
    (3, 4, 3, 0, 2, 'r', CURRENT_TIMESTAMP, 1),
    (4, 5, 3, 0, 2, 'r', CURRENT_TIMESTAMP, 1);

INSERT INTO defaultcatacls (aclentryid, startcatid, acltypeid, accessorid, permissionid, created, creatorid) VALUES
    (1,  1, 5, 0, 1,  CURRENT_TIMESTAMP, 1),
    (2,  1, 5, 0, 2,  CURRENT_TIMESTAMP, 1),
    (3,  1, 5, 0, 3,  CURRENT_TIMESTAMP, 1),
    (4,  1, 5, 0, 4,  CURRENT_TIMESTAMP, 1),
    (5,  1, 5, 0, 5,  CURRENT_TIMESTAMP, 1),
    (6,  1, 5, 0, 6,  CURRENT_TIMESTAMP, 1),
    (7,  1, 5, 0, 7,  CURRENT_TIMESTAMP, 1),
    (8,  1, 5, 0, 8,  CURRENT_TIMESTAMP, 1),
    (9,  1, 5, 0, 9,  CURRENT_TIMESTAMP, 1),
    (10, 1, 5, 0, 10, CURRENT_TIMESTAMP, 1),
    (11, 1, 3, 0, 2,  CURRENT_TIMESTAMP, 1);
