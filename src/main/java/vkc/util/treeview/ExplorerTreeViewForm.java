/*
 * Struts form for the explorer tree whose only field is the action word; refresh() is true for
 * "refresh" in any letter case.
 */
package vkc.util.treeview;

import org.apache.struts.action.ActionForm;

public final class ExplorerTreeViewForm extends ActionForm {


    private String action = "";

    public ExplorerTreeViewForm() {
        super();
    }


    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public boolean refresh(){
        return getAction().equalsIgnoreCase("refresh");
    }

}
