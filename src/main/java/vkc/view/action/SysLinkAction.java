/*
 * Turns a system link, given as a link type and an object id, into a redirect target inside the
 * application. execute first makes sure there is a user. An anonymous request goes back to the
 * login page unless a guest login is requested; in that case a guest user is created in the
 * session, subject to the active-user limit and to license management. The link type then picks a
 * path builder. Category and document links are resolved against the session's current view
 * (category, functional or project), falling back to the other tree and then to a message on
 * index.jsp. Trash state, tree membership and parent walks come from CategoryUtils, and the
 * projects and functional roots come from system parameters.
 */
package vkc.view.action;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCLicense;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.CategoryUtils;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.UserTrackingInfo;
import vkc.view.form.SysLinkForm;

public class SysLinkAction extends Action {
	
	/**
	 * This is the main action called from the Struts framework.
	 * @param mapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return forward
	 */
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception {

		SysLinkForm form = (SysLinkForm) actionForm;

		String actionPath = null;

		// Anonymous access: redirect to the login page with the link as parameters,
		// unless a guest login is requested
		VKCUser user = ServletUtils.getUser(request);
		// Without a logged-in user the link cannot be resolved against a view, so either a guest
		// user is created here or the request leaves through a redirect to the login page.
		if (user == null) {
			
			// Any login type other than guestUserType, including null, sends the visitor to the
			// login page; equals is called on the constant, so a null login type needs no extra
			// check.
			if (!"guestUserType".equals(form.getLoginType())) {
				// The link's linkType and objectId are carried on the login page URL as query
				// parameters, e.g. ?linkType=documentLink&objectId=42.
				actionPath = WebShare.getLoginPage() + "?linkType=" + form.getLinkType() + "&objectId=" + form.getObjectId();
				// The refused access is logged with status 403 and the sysLink URL that was asked
				// for.
				VKCLogManager.accessLog(request.getRemoteHost(),
						null, null,request.getContextPath() + "/sysLink.do?linkType=" + form.getLinkType() + "&objectId=" + form.getObjectId(),
						HttpServletResponse.SC_FORBIDDEN, 0);
				
				return new ActionForward(actionPath, true);
				
			} else {

				// A missing LOGIN/MaxAllowedUsers parameter yields 0, which the check below treats
				// as no limit.
				int maxAllowedUsers = VKCSysParameterSerializer.retrieveIntValue("LOGIN",
											   													   "MaxAllowedUsers",
											   													   0);
				int activeUsersCount = WebShare.getActiveUsers().length;
				
				// Guests are refused once the active-user count reaches the limit; with a limit of
				// 5 and 5 active users, the guest goes back to the login page.
				if (maxAllowedUsers > 0 && activeUsersCount >= maxAllowedUsers) {
					
					// check if there is a localization in the request
					if (request.getLocale() == null) {
						// fall back to the default language
						VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
						// Sets the Struts locale so the error message added below can be rendered
						// in the default language.
						setLocale(request, lang.getLocale());  
					}
					
					actionPath = WebShare.getLoginPage() + "?linkType=" + form.getLinkType() + "&objectId=" + form.getObjectId();
					VKCLogManager.accessLog(request.getRemoteHost(),
							null, null,request.getContextPath() + "/sysLink.do?linkType=" + form.getLinkType() + "&objectId=" + form.getObjectId(),
							HttpServletResponse.SC_FORBIDDEN, 0);
					
					ActionErrors errors = new ActionErrors(); 
					errors.add("maxAllowedUsers", new ActionError("error.maxallowedusers.exceeded"));
					// The errors go into the session rather than the request, because the redirect
					// below starts a new request in which request attributes are gone.
					request.getSession().setAttribute(Globals.ERROR_KEY, errors);
					
					
					return new ActionForward(actionPath, true);
	
				}
				else {
				
					/* automatic guest login */
					
					HttpSession session = request.getSession();
					user = VKCUser.createGuestUser();
					
					VKCLicense license = VKCLicenseSerializer.retrieveActiveLicense();
					// License management counts as on when LICENSE/EnableLicensemanagement parses
					// to a non-zero integer, with "0" used when the parameter is missing; a
					// non-numeric value makes parseInt throw NumberFormatException out of execute.
					// Only with it on and an active license is the guest login handed to
					// /loginLicense.do.
					if (Integer.parseInt(WebShare.getSysParameterValue("LICENSE", "EnableLicensemanagement", "0")) != 0
							&& license != null) {
						// keep the guest user temporarily in the session and continue with the license login
						request.getSession().setAttribute("bean.temp_user", user);
						// A server-side forward, not a redirect; the guest is not stored as
						// bean.user yet but waits under bean.temp_user for the license login.
						return new ActionForward("/loginLicense.do", false);
					}
					else
						ServletUtils.removeSessionAttributes(session);
					
					// check if there is a localization in the request
					// and use it instead of the standard user locale
					if (request.getLocale() == null) {
						// fall back to the default language
						VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
						// With no request locale, the guest gets the default language both as its
						// own language and as the Struts locale.
						user.setLanguage(lang);
						setLocale(request, lang.getLocale());  
					}
					else {
						// use the language matching the request locale
						VKCLanguage lang = VKCLanguageSerializer.getLanguageByShortName(request.getLocale().getLanguage());
						
						// may be null in case of invalid language
						if (lang != null) {
							// A request language whose short name is known, e.g. "de", becomes
							// both the guest's language and the Struts locale.
							user.setLanguage(lang);
							// set the struts locale according to the user language
							setLocale(request, lang.getLocale());  
						}
						else {
							// An unknown language code falls back to the default language, so each
							// branch sets a language before LOCALE_KEY is filled from it below.
							lang = VKCLanguageSerializer.getDefaultLanguage();
							user.setLanguage(lang);
							setLocale(request, lang.getLocale());
						}	
					}
					
					// store most recent login with current date
					Timestamp loginTime = new Timestamp(System.currentTimeMillis());
					// The same login time is reused below as the date in the tracking bean.
					user.setMostRecentLogin(loginTime);
		
					session.setAttribute("bean.user", user);
					// The guest's language locale is stored under the key Struts uses for the
					// session locale, Globals.LOCALE_KEY.
					session.setAttribute(Globals.LOCALE_KEY, user.getLanguage().getLocale());
					
					String log = new StringBuilder("User 'guest' logged on in session ").append(session.getId()).append(" with locale: ")
									.append(user.getLanguage().getLocale()).toString();
					VKCLogManager.infoLog(this, log);
					
					// Records the guest's id, label, session, remote address and login time; the
					// Timestamp is converted back to a plain Date.
					UserTrackingInfo bean = new UserTrackingInfo(user.getUserId(), user.getLastnameLabel(), request.getSession(), request.getRemoteAddr(), new Date(loginTime.getTime()));
					session.setAttribute("bean.user.tracking", bean);
					
					// Seeds bean.systemViewTypeId, which getSystemViewTypeId reads first when
					// category and document links are resolved below.
					session.setAttribute("bean.systemViewTypeId", user.getSystemViewTypeId());
			
				}				
				
			}

		}
		
		// Both a failed validity check and an unrecognised linkType end on index.jsp with the
		// invalid-link message key.
		if (form.isValidSysLink()) {
			
			if (form.getLinkType().equals("categoryLink")) {
				actionPath = getCategoryLinkPath(form, request, user);
			} 
			else if (form.getLinkType().equals("documentLink")) {
				actionPath = getDocumentLinkPath(form, request, user);
			} 
			else if (form.getLinkType().equals("documentOpenLink")) {
				actionPath = getDocumentOpenLinkPath(form, request, user);
			} 
			else if (form.getLinkType().equals("procobaFunctionalLink")) {
				// The two procoba link types ignore objectId and open the view itself.
				actionPath = getProcobaFunctionalLinkPath();
			} 
			else if (form.getLinkType().equals("procobaProjectLink")) {
				actionPath = getProcobaProjectLinkPath();
			} 
			else
				actionPath = "/index.jsp?sysLinkMessageKey=vkc.info.syslink.invalid";
			
			
		
		} else 
			actionPath = "/index.jsp?sysLinkMessageKey=vkc.info.syslink.invalid";
		
		
		
		// Every resolved path, a document's display URI included, is sent to the client as a
		// redirect.
		ActionForward forward = new ActionForward(actionPath, true);

		return forward;

	}
	
	/**
	 * @param form
	 * @return Category Path
	 * @throws DBException 
	 */
	private String getCategoryLinkPath(final SysLinkForm form, final HttpServletRequest request, final VKCUser user) throws DBException {
		
		String actionPath = "";
		
		// The session's view first, else the user's default view (see getSystemViewTypeId).
		Integer viewId = getSystemViewTypeId(request, user);
		
		// The path builders below treat a null category as not found and return "".
		VKCCategory category = form.getCategory(form.getObjectId());
		
		// Admins and users allowed to manage view types always get the plain category path,
		// whatever the current view.
		if (PageId.CATEGORY_VIEW.equals(viewId) || user.hasAdminPrivileges() || user.isAllowManageSystemViewType()) {
			
			actionPath = getCategoryPath(form, category);
			
			if (StringUtils.isEmpty(actionPath))
				actionPath = "/index.jsp?sysLinkMessageKey=vkc.info.category.nomore.exist";
		
		} 
		else if (PageId.FUNCTIONAL_VIEW.equals(viewId)) {
			
			// In the functional view the category is looked for under the functional root first
			// and then under the projects root; if it is in neither, the not-found message keeps
			// functionalView=true.
			actionPath = getCategoryFunctionalPath(form, category);
			
			if (StringUtils.isEmpty(actionPath)) {
				
				actionPath = getCategoryProjectPath(form, category);
				
				if (StringUtils.isEmpty(actionPath))				
					actionPath = "/index.jsp?procoba=true&functionalView=true&sysLinkMessageKey=vkc.info.category.nomore.exist";
				
			}
			
		}
		else if (PageId.PROJECT_VIEW.equals(viewId)) {
			
			// Mirror of the functional case: projects tree first, then the functional tree, and
			// the not-found message keeps projectView=true.
			actionPath = getCategoryProjectPath(form, category);
			
			if (StringUtils.isEmpty(actionPath)) {
				
				actionPath = getCategoryFunctionalPath(form, category);
			
				if (StringUtils.isEmpty(actionPath))				
					actionPath = "/index.jsp?procoba=true&projectView=true&sysLinkMessageKey=vkc.info.category.nomore.exist";
				
			}
				
		}
		
		// If viewId matches none of the three views and the user has neither right, the initial
		// empty path is returned unchanged.
		return actionPath;
		
	}
	
	/**
	 * Builds the project-view URL for a category strictly below the projects root and not in the
	 * trash; otherwise returns "" so the caller can try the other tree.
	 */
	private String getCategoryProjectPath(final SysLinkForm form, final VKCCategory category) throws DBException {
		
		String actionPath = "";

		Integer projectRootId = new Integer(VKCSysParameterSerializer.getProjectsRootCategoryId());
		
		// The root itself is excluded, so getProjectViewId is only reached for categories that lie
		// below it.
		if (category != null && !CategoryUtils.isInTrash(form.getObjectId()) && CategoryUtils.isInTree(projectRootId, category.getCategoryId())
				&& !projectRootId.equals(category.getCategoryId())) {
			
			Integer projectViewId = getProjectViewId(category.getCategoryId()); 
			
			// projectId is the top folder under the projects root, and subfolderId is the linked
			// category; e.g. category 42 under 17 under root 10 gives projectId=17&subfolderId=42.
			actionPath = "/index.jsp?procoba=true&projectView=true&projectId=" + projectViewId + "&subfolderId=" + category.getCategoryId();
			
		}
		
		return actionPath;
		
	}
	
	/**
	 * Functional-tree counterpart of getCategoryProjectPath; it returns "" when the category is
	 * missing, in the trash, outside the tree or is the root.
	 */
	private String getCategoryFunctionalPath(final SysLinkForm form, final VKCCategory category) throws DBException {
		
		String actionPath = "";
		
		Integer functionalRootId = new Integer(VKCSysParameterSerializer.getFunctionalViewsRootCategoryId());
		
		if (category != null && !CategoryUtils.isInTrash(form.getObjectId()) && CategoryUtils.isInTree(functionalRootId, category.getCategoryId())
				&& !functionalRootId.equals(category.getCategoryId())) {
			
			Integer functionalViewId = getFunctionalViewId(category.getCategoryId()); 
			
			// functionalViewId is the folder directly below the functional root that contains the
			// category.
			actionPath = "/index.jsp?procoba=true&functionalView=true&functionalViewId=" + functionalViewId + "&subfolderId=" + category.getCategoryId();
			
		}
		
		return actionPath;
		
	}
	
	/**
	 * @param form
	 * @param category
	 * @return Category Path
	 * @throws DBException
	 */
	private String getCategoryPath(final SysLinkForm form, final VKCCategory category) throws DBException {
		String actionPath;
		
		// The plain category view checks only existence and trash, not which tree holds the
		// category.
		if (category != null && !CategoryUtils.isInTrash(form.getObjectId())) {
			actionPath = "/index.jsp?categoryId=" + category.getCategoryId();
		} else
			actionPath = "";
		
		return actionPath;
	}
	
	/**
	 * @param form
	 * @return Document Path
	 * @throws DBException 
	 */
	private String getDocumentLinkPath(final SysLinkForm form, final HttpServletRequest request, final VKCUser user) throws DBException {
		
		String actionPath = "";
		
		Integer viewId = getSystemViewTypeId(request, user);
		
		VKCDocument document = form.getDocument(form.getObjectId());
		
		// The same view selection as getCategoryLinkPath, here with the document builders and the
		// document not-found messages.
		if (PageId.CATEGORY_VIEW.equals(viewId) || user.hasAdminPrivileges() || user.isAllowManageSystemViewType()) {
			
			actionPath = getDocumentPath(form, document);
			
			if (StringUtils.isEmpty(actionPath))
				actionPath = "/index.jsp?sysLinkMessageKey=vkc.info.document.nomore.exist";
		
		}
		else if (PageId.FUNCTIONAL_VIEW.equals(viewId)) {
			
			// Functional view: functional tree first, then projects tree, then the not-found
			// message.
			actionPath = getDocumentFunctionalPath(form, document);
			
			if (StringUtils.isEmpty(actionPath)) {
			
				actionPath = getDocumentProjectPath(form, document);
				
				if (StringUtils.isEmpty(actionPath))
					actionPath = "/index.jsp?procoba=true&functionalView=true&sysLinkMessageKey=vkc.info.document.nomore.exist";
				
			}
			
		}
		else if (PageId.PROJECT_VIEW.equals(viewId)) {
			
			actionPath = getDocumentProjectPath(form, document);
			
			if (StringUtils.isEmpty(actionPath)) {
				
				actionPath = getDocumentFunctionalPath(form, document);
			
				if (StringUtils.isEmpty(actionPath))
					actionPath = "/index.jsp?procoba=true&projectView=true&sysLinkMessageKey=vkc.info.document.nomore.exist";
				
			}
				
		}
		
		return actionPath;
		
	}
	
	/**
	 * Resolves a document in the projects tree. The document's own category is tried first, then
	 * that of the document getTopDocument returns for it; "" means neither lies strictly below the
	 * projects root outside the trash.
	 */
	private String getDocumentProjectPath(final SysLinkForm form, VKCDocument document) throws DBException {
	
		String actionPath = "";
		
		Integer projectRootId = new Integer(VKCSysParameterSerializer.getProjectsRootCategoryId());
		
		if (document != null) {
			
			// first check if the document belongs directly to projects, then check if the versioned instances are in the project view
			if (document.getCategoryId() != null && !CategoryUtils.isInTrash(document.getCategoryId()) && CategoryUtils.isInTree(projectRootId, document.getCategoryId())
					&& !projectRootId.equals(document.getCategoryId())) {
				
				Integer projectViewId = getProjectViewId(document.getCategoryId()); 
				
				// The anchor names the document as doc followed by its id, e.g. anchor=doc7.
				actionPath = "/index.jsp?procoba=true&projectView=true&projectId=" + projectViewId + "&subfolderId=" + document.getCategoryId() + "&anchor=doc" + document.getDocumentId();
				
			}
			else {
				
				// The parameter is replaced, so the URL below uses the top document's category and
				// id, not those of the linked document.
				document = form.getTopDocument(document.getDocumentId());
				
				if (document != null && !CategoryUtils.isInTrash(document.getCategoryId()) && CategoryUtils.isInTree(projectRootId, document.getCategoryId())
						&& !projectRootId.equals(document.getCategoryId())) {
					
					Integer projectViewId = getProjectViewId(document.getCategoryId()); 
					
					actionPath = "/index.jsp?procoba=true&projectView=true&projectId=" + projectViewId + "&subfolderId=" + document.getCategoryId() + "&anchor=doc" + document.getDocumentId();
					
				}
				
			}
			
		} 
		
		return actionPath;
		
	}
	
	/**
	 * Functional-tree counterpart of getDocumentProjectPath, with the same
	 * own-category-then-top-document order.
	 */
	private String getDocumentFunctionalPath(final SysLinkForm form, VKCDocument document) throws DBException {
	
		String actionPath = "";
		
		Integer functionalRootId = new Integer(VKCSysParameterSerializer.getFunctionalViewsRootCategoryId());
		
		if (document != null) {
			
			// first check if the document belongs directly to functional views, then check if the versioned instances are in the functional view
			if (document.getCategoryId() != null && !CategoryUtils.isInTrash(document.getCategoryId()) && CategoryUtils.isInTree(functionalRootId, document.getCategoryId())
					&& !functionalRootId.equals(document.getCategoryId())) {
				
				Integer functionalViewId = getFunctionalViewId(document.getCategoryId());  
				
				actionPath = "/index.jsp?procoba=true&functionalView=true&functionalViewId=" + functionalViewId + "&subfolderId=" + document.getCategoryId() + "&anchor=doc" + document.getDocumentId();
				
			}
			else {
				
				document = form.getTopDocument(document.getDocumentId());
				
				if (document != null && !CategoryUtils.isInTrash(document.getCategoryId()) && CategoryUtils.isInTree(functionalRootId, document.getCategoryId())
						&& !functionalRootId.equals(document.getCategoryId())) {
					
					Integer functionalViewId = getFunctionalViewId(document.getCategoryId());  
					
					actionPath = "/index.jsp?procoba=true&functionalView=true&functionalViewId=" + functionalViewId + "&subfolderId=" + document.getCategoryId() + "&anchor=doc" + document.getDocumentId();
					
				}
				
			}
			
		} 
		
		return actionPath;
		
	}
	
	/**
	 * @param form
	 * @param document
	 * @return Document Path
	 * @throws DBException
	 */
	private String getDocumentPath(final SysLinkForm form, VKCDocument document) throws DBException {
		String actionPath = "";
		
		if (document != null) {
			
			// first check if the document belongs directly to this folder, then check if the versioned instances are in the folder
			if (document.getCategoryId() != null && !CategoryUtils.isInTrash(document.getCategoryId())) {
				
				// The plain category view places the document in its own category with no tree
				// check, only the trash check.
				actionPath = "/index.jsp?categoryId=" + document.getCategoryId() + "&anchor=doc" + document.getDocumentId();
				
			}
			else {
				
				// With no usable own category, the top document's category is used, together with
				// the top document's id in the anchor.
				document = form.getTopDocument(document.getDocumentId());
				
				if (document != null && !CategoryUtils.isInTrash(document.getCategoryId())) {
					
					actionPath = "/index.jsp?categoryId=" + document.getCategoryId() + "&anchor=doc" + document.getDocumentId();
					
				}
				
			}
			
		} 
		
		return actionPath;
	}
	
	/**
	 * Resolves a documentOpenLink to the document's display URI whatever the current view. If
	 * neither the document nor its top document has a category outside the trash, or the document
	 * is missing, the result is the not-found message page.
	 */
	private String getDocumentOpenLinkPath(final SysLinkForm form, final HttpServletRequest request, final VKCUser user) throws UnsupportedEncodingException, DBException {
		
		String actionPath = "";
		
		VKCDocument document = form.getDocument(form.getObjectId());
		
		if (document != null) {
			
			if (document.getCategoryId() != null
					&& !CategoryUtils.isInTrash(document.getCategoryId())) {
				
				actionPath = document.getDisplayURI();
				// The session id is appended as a ;jsessionid= path parameter, the servlet
				// URL-rewriting form, so the redirected request can stay in this session without a
				// cookie.
				actionPath += ";jsessionid=";
				actionPath += request.getSession().getId();
				
			}
			else {
				
				document = form.getTopDocument(document.getDocumentId());
				
				if (document != null && !CategoryUtils.isInTrash(document.getCategoryId())) {
					
					actionPath = document.getDisplayURI();
					actionPath += ";jsessionid=";
					actionPath += request.getSession().getId();
					
				}
				else
					actionPath = "/index.jsp?sysLinkMessageKey=vkc.info.document.nomore.exist";
				
			}
			
		} 
		else
			actionPath = "/index.jsp?sysLinkMessageKey=vkc.info.document.nomore.exist";
		
		return actionPath;
		
	}
	
	private String getProcobaFunctionalLinkPath() {
		
		String actionPath = "";
		
		// A fixed target; the functional view opens at its start.
		actionPath = "/index.jsp?procoba=true&functionalView=true";
		
		return actionPath;
		
	}
	
	private String getProcobaProjectLinkPath() {
		
		String actionPath = "";
		
		// A fixed target; the project view opens at its start.
		actionPath = "/index.jsp?procoba=true&projectView=true";
		
		return actionPath;
		
	}
	
	/**
	 * Picks the view used to resolve links: the session's bean.systemViewTypeId, or else the
	 * user's own view type.
	 */
	private Integer getSystemViewTypeId(final HttpServletRequest request, final VKCUser user) {
		
		Integer viewId = (Integer)request.getSession().getAttribute("bean.systemViewTypeId");
		
		// A missing session view, or the administration view, which the link builders have no
		// branch for, is replaced by the user's default view.
		if (viewId == null || PageId.ADMINISTRATION_VIEW.equals(viewId)) {
			
			viewId = user.getSystemViewTypeId();
			
			// Functional and project views fall back to the category view while project management
			// is disabled.
			if ((PageId.FUNCTIONAL_VIEW.equals(viewId) || PageId.PROJECT_VIEW.equals(viewId)) && 
					!VKCSysParameterSerializer.isProjectManagementEnabled())
				viewId = PageId.CATEGORY_VIEW;
			
		}
		
		return viewId;
		
	}
	
	// walks up the category tree and returns the category directly below the functional views root
	private Integer getFunctionalViewId(Integer categoryId) throws DBException {
		
		Integer functionalViewId = null;
		
		Integer functionalRootId = new Integer(VKCSysParameterSerializer.getFunctionalViewsRootCategoryId());
		
		// Callers pass only categories they have checked with isInTree to lie below the functional
		// root and not be the root itself.
		functionalViewId = categoryId;
		
		Integer parentId = categoryId;
		
		// Stops when the parent is the root and keeps the child; e.g. root 10, category 42 with
		// parent 17, and 17 with parent 10 gives 42 → 17, so 17 is returned.
		while (!functionalRootId.equals(parentId)) {
			functionalViewId = parentId;
			parentId = CategoryUtils.getParentCategoryId(functionalViewId);
		}
		
		return functionalViewId;
		
	}
	
	// walks up the category tree and returns the category directly below the projects root
	private Integer getProjectViewId(Integer categoryId) throws DBException {
		
		Integer projectViewId = null;
		
		Integer projectRootId = new Integer(VKCSysParameterSerializer.getProjectsRootCategoryId());
		
		projectViewId = categoryId;
		
		Integer parentId = categoryId;
		
		// Same walk toward the projects root; callers pass only categories below it, e.g. 42 → 17
		// → root 10 returns 17.
		while (!projectRootId.equals(parentId)) {
			projectViewId = parentId;
			parentId = CategoryUtils.getParentCategoryId(projectViewId);
		}
		
		return projectViewId;
		
	}

}
