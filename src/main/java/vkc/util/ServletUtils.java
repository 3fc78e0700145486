package vkc.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

import vkc.db.entities.VKCUser;
import vkc.misc.VKCLogManager;

/**
 * Utility class for servlet operations.
 */
public final class ServletUtils {
    /**
     * The method can be used to get the full path of the requested resource. It appends the query string, if any,
     * to the path as received from the client (by invoking request.getServletPath()).
     *
     * @param request The HttpServletRequest object as received by a servlet.
     * @return The full path of the request, including the query string, if any.
     */
    public static final String getRequestedPath(HttpServletRequest request){
        StringBuffer path = new StringBuffer();
        path.append(request.getServletPath());
        if (request.getQueryString() != null){
            path.append("?");
            path.append(request.getQueryString());
        }
        return path.toString();
    }

    /**
     * Forwards a JSP action.
     *
     * @param pageContext The pageContext object as received by the JSP action.
     * @param path The path to forward the request to.
     * @throws JspTagException
     */
    public static final void jspForward(PageContext pageContext, String path) throws JspTagException{
        try{
            pageContext.forward(path);
        }catch(Exception e){
            VKCLogManager.errorLog(ServletUtils.class, "", e.getMessage(), e);
            throw new JspTagException("Exception while forwarding to "+path+" : "+e.toString());
        }
    }

    /**
     * Gets the user stored in the session.
     *
     * @param request The HttpServletRequest object of the servlet.
     * @return The user.
     */
    public static final VKCUser getUser(HttpServletRequest request){
        return (VKCUser)request.getSession().getAttribute("bean.user");
    }

    /**
     * This method removes every attribute in the supplied <code>session</code> object.
     *
     * @param session HttpSession object
     */
    public static void removeSessionAttributes(HttpSession session){
        try{
            Vector v = new Vector();
            String s = null;
            Enumeration e = session.getAttributeNames();
            while(e.hasMoreElements()){
                s = e.nextElement().toString();
                v.add(s);
            }

            for (int i=0; i<v.size(); i++){
                session.removeAttribute(v.elementAt(i).toString());
            }

        }catch(Exception ex){
            VKCLogManager.errorLog(ServletUtils.class, "", ex.getMessage(), ex);
        }
    }

    /**
     * This method returns the request parameters as a HashMap.
     *
     * @param request The HttpServletRequest object of the servlet.
     * @return The requested parameters as a HashMap (RequestParameter).
     */
    public static HashMap getRequestedParameters(HttpServletRequest request){
        HashMap parameters = new HashMap();

        if (request.getQueryString() != null){
            Vector params = VKCStringUtils.stringToVector(request.getQueryString(), "&");
            for(int i=0; i<params.size(); i++){
                String param = (String)params.elementAt(i);
                String paramName = "";
                String paramValue = "";

                int index = param.indexOf("=");
                if(index != -1){
                    paramName = param.substring(0, index);
                    paramValue = param.substring(index+1, param.length());
                }else{
                    paramName = param;
                }

                RequestParameter requestParam = new RequestParameter(paramName, paramValue);
                parameters.put(paramName, requestParam);
            }
            return parameters;

        }
        return parameters;
    }

    /**
     * Prints the attributes of the provided context
     *
     * @param servletContext The context to print the attributes for.
     */
    public static void printAttributes(ServletContext servletContext){
        Enumeration e = servletContext.getAttributeNames();
        while (e.hasMoreElements()) {
            String elem = (String) e.nextElement();
            System.out.println("  " + elem + " --> " + servletContext.getAttribute(elem));
        }
    }

    /**
     * This method removes the sessionID from the link.
     *
     * @param resource The resource to remove the sessionID from.
     * @return The resource without sessionID.
     */
    public static final String removeSessionID(String resource){
        if (resource == null) return resource;
        int indexID = resource.indexOf(";jsessionid=");
        if (indexID < 0) return resource;
        int indexQM = resource.indexOf("?", indexID);
        if (indexQM < 0) return resource.substring(0, indexID);
        return resource.substring(0, indexID) + resource.substring(indexQM);
    }

    /**
     * Replaces the ${...} tokens in the path with the matching properties of the user. If no user is specified,
     * only the ${template.name} token is replaced, with "default".
     *
     * @param path The partial/full path.
     * @param user The logged in user (or null).
     * @return The path with its tokens replaced.
     */
    public static String replacePathVars(String path, VKCUser user){
       if(path != null && path.indexOf("${") >= 0){
           if(user == null){
               // fixme: should be configurable?
               path = vkc.util.StringUtils.replaceToken(path, "${template.name}", "default");
               return path;
           }else{
               StringBuffer newPath = new StringBuffer();
               Pattern p = Pattern.compile("\\$\\{(.)+?\\}");
               Matcher m = p.matcher(path);
               try{
                   while (m.find()) {
                       String property = m.group();
                       property = property.substring(2, property.length()-1);
                       m.appendReplacement(newPath, Matcher.quoteReplacement(BeanUtils.getNestedProperty(user, property)));
                   }
               }catch(Exception e){
                   VKCLogManager.errorLog(ServletUtils.class, "", e.getMessage(), e);
                   return path;
               }
               m.appendTail(newPath);
               return newPath.toString();
           }
       }else{ // no variables in the path
           return path;
       }
    }

}
