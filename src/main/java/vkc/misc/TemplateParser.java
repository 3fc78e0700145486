package vkc.misc;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.util.StringUtils;
import vkc.view.WebShare;

/**
 * Wrapper for easy use of velocity templates.
 * For more information on velocity see <a href="http://jakarta.apache.org/">jakarta.apache.org</a>
 */
public class TemplateParser {
    private String templatepath = null;
    private boolean inited = false;
    private VelocityContext context = null;
    
    private TemplateParser() {
        context = new VelocityContext();
    }
    
    public static TemplateParser getTemplateParser() throws Exception {
        TemplateParser instance = new TemplateParser();
        instance.init();
        
        return instance;
    }
    
    public static TemplateParser getTemplateParserStandalone(String loadPath) throws Exception {
        TemplateParser instance = new TemplateParser();
        instance.initStandalone(loadPath);
        
        return instance;
    }

	public static synchronized TemplateParser getTemplateParser(Properties props) throws Exception {
		TemplateParser instance = null;
		if (props == null) {
			throw new IllegalArgumentException("No properties specified!");
		}

		instance = new TemplateParser();
		String log = VKCSysParameterSerializer.retrieveValue("LOGGING", "InfoLogFile", "");
		if (!StringUtils.isEmpty(log)) {
			log = log.substring(0, log.lastIndexOf("/")) + "/velocity.log";
		}
		else {
			log = StringUtils.replaceToken(WebShare.VKC_ROOT_PATH, "\\", "/") + "velocity.log";
		}
		props.setProperty("runtime.log", log);
		// velocity is initialised once per JVM: the same loaders as init(), whoever comes first
		props.setProperty("resource.loader", "file, classpath");
		props.setProperty("classpath.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		props.setProperty("file.resource.loader.path", StringUtils.replaceToken(WebShare.VKC_ROOT_PATH, "\\", "/"));
		Velocity.init(props);
		instance.inited = true;
		System.out.println("Velocity initialized!");
		return instance;
	}

	private void init() throws Exception 
	{
		String log;
		
		if (!inited) 
		{
			log = 
				VKCSysParameterSerializer.retrieveValue(
						"LOGGING",
						"InfoLogFile",
						"");
			
			if(!StringUtils.isEmpty(log)) 
			{
				log = log.substring(0, log.lastIndexOf("/")) + "/velocity.log";
			}
			else 
			{
				log = 
					StringUtils.replaceToken(
							WebShare.VKC_ROOT_PATH,
							"\\",
							"/") + "velocity.log";
			}
			Velocity.setProperty(
					"runtime.log",
					log);
			
			templatepath = WebShare.VKC_ROOT_PATH;
            templatepath = StringUtils.replaceToken(templatepath, "\\", "/");
            Velocity.setProperty("file.resource.loader.path", templatepath);
            // velocity is initialised once per JVM: the workflow mail templates (WorkflowUtils) come from the class path
            Velocity.setProperty("resource.loader", "file, classpath");
            Velocity.setProperty("classpath.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			Velocity.init();
			inited = true;
		}
	}

	private void initStandalone(String loadPath) throws Exception {
		if (!inited) {
			Velocity.setProperty("runtime.log.logsystem.class",
				"org.apache.velocity.runtime.log.NullLogSystem");
			templatepath = loadPath;
			Velocity
					.setProperty(
						"file.resource.loader.path",
						loadPath);
			Velocity.init();
			inited = true;
		}
	}

	/**
	 * Create a file from the given template file.
	 * The parser merges the template file with the context data
	 * and writes the result to the given file.
	 * @param templateFile	name of the velocity template head file (full path)
	 * @param newfile  		name of the file that should be created (full path)
	 */

    public void createFile(String templateFile, String newfile) throws Exception {
        Writer writer = null;
        try {
            writer = new PrintWriter(new FileOutputStream(newfile));
            Template template = Velocity.getTemplate(templateFile);
            template.merge(context, writer);
        }
        catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            throw new Exception(ex.toString());
        }
        finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                }
                catch (Exception ex) {
                    VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
                }
            }
        }
    }

	/**
	* Create a string from the given template file.  The parser merges the template file
	* with the context data and writes the result to a string, which is returned.  	
	* @param templateFile			name of the velocity template head file
	*/
	public String createString(String templateFile) {
		StringWriter writer = null;
		try {
			writer = new StringWriter();

			Template template = Velocity.getTemplate(templateFile);
			template.merge(context, writer);

			// return the writer's buffer's String representation
			return writer.getBuffer().toString();
		} catch (Exception ex) {
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            return null;
		}
		finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				}
				catch (Exception ex) {
					VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Set a value which is needed for the given velocity template.
	 * @param key	key-value of the velocity context entry
	 * @param value	value of the velocity context entry
	 */
	public void setContextData(String key, Object value) {
		context.put(key, value);
	}

	public void setContextData(HashMap map) {
		String key;

		Iterator it = map.keySet().iterator();

		while (it.hasNext()) {
			key = (String) it.next();
			context.put(key, map.get(key));
		}
	}

	public String getTemplateLoaderpath() {
		return templatepath;
	}

}
