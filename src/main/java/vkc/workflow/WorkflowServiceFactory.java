package vkc.workflow;

import vkc.misc.VKCLogManager;
import vkc.view.WebShare;
import vkc.workflow.service.VKCWorkflowService;

public class WorkflowServiceFactory {

  private static VKCWorkflowService instance = null;

  /**
   * Creates and returns an instance of the configured (property "WorkflowServiceClass")
   * workflow service
   * @return an implementation of {@link VKCWorkflowService}
   */
  public static synchronized VKCWorkflowService getWorkflowService() {
    if (instance == null) {
      ClassLoader cl = WorkflowServiceFactory.class.getClassLoader();
      try {
        instance = (VKCWorkflowService) cl.loadClass((WebShare.getProperties()
            .getProperty("WorkflowServiceClass"))).newInstance();
      }
      catch (Exception e) {
        VKCLogManager.errorLog(VKCWorkflowService.class, "",e.getMessage(), e);
        throw new Error("Workflow Service could not be instantiated!");
      }
    }
    return instance;
  }
}
