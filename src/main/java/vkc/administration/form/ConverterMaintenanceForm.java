package vkc.administration.form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.common.ConversionStatus;
import vkc.db.common.ConverterInfo;
import vkc.exception.DBException;

/**
 *  Form for holding the converter server data shown in system maintenance.
 */
public class ConverterMaintenanceForm extends SystemMaintenanceForm {

	private Integer selectedConverterId = null;
	private List converterServers = null;

	/**
	 *  Clears the cached data and selects the converter context.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		this.selectedConverterId = null;
		this.converterServers = null;
		this.setSelectedContext("CONVERTER");
	}

	/**
	 *  Returns a list containing the converter servers available.
	 *  @return a list containing the converter servers available
	 */
	public List getConverterServers() throws DBException {
		if (this.converterServers == null) {
			this.converterServers = ConverterInfo.getAllRegisteredServers();
		}
		return this.converterServers;
	}

	/**
	 *  Queries the database for the number of conversion tasks waiting to be assigned to a free server.
	 *  @return the number of conversion tasks waiting to be assigned to a free server
	 */
	public int getOpenConversionsCount() {
		try {
			return ConversionStatus.getOutstandingConversions();
		} catch (DBException e) {
			return 0;
		}
	}

	public Integer getSelectedConverterId() {
		return selectedConverterId;
	}

	public void setSelectedConverterId(Integer selectedConverterId) {
		this.selectedConverterId = selectedConverterId;
	}
}
