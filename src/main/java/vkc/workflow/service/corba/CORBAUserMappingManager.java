/*
 * Reads and writes the engine's mappings from process participants to local users or groups.
 * getUserMappings walks every participant of a package, optionally limited to one process
 * definition. Where a stored mapping matches a participant, it uses that mapping, then resolves
 * the mapped name against the local database for display. setUserMappings replaces each given
 * participant's mappings: it removes the old ones, then adds one new mapping unless both user and
 * group are null or "unknown". The "unknown" marker thus round-trips, because reading writes it
 * when no name resolves and writing treats it as no mapping.
 */
package vkc.workflow.service.corba;

import WorkflowService.AdminMisc;
import WorkflowService.MappingAdministration;
import WorkflowService.NotConnected;
import WorkflowService.ParticipantMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vkc.db.entities.VKCGroup;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;
import vkc.workflow.WorkflowException;
import vkc.workflow.model.MappingInfo;
import vkc.workflow.service.CORBAWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.UserMappingManager;
import vkc.workflow.util.SharkUtils;

public class CORBAUserMappingManager implements UserMappingManager {

	private CORBAWorkflowService wfService = null;
	
	public CORBAUserMappingManager(CORBAWorkflowService wfService) {
		this.wfService = wfService;
	}
	
	public List getUserMappings(WfMConnection wfmConn, String pkgId, String pDefId) throws WorkflowException {
		List l = new ArrayList();
		MappingAdministration ma = wfService.getShark().getAdminInterface().getMappingAdministration();
		AdminMisc adminMisc = wfService.getShark().getAdminInterface().getAdminMisc();
		Connection conn=null;
		try {
			ma.connect(wfmConn.getUsername(), wfmConn.getPassword(), wfService.getEngine(), "");
			adminMisc.connect(wfmConn.getUsername(), wfmConn.getPassword(), wfService.getEngine(), "");
			
			// The stored mappings are fetched once and then scanned again for each participant.
			ParticipantMap[] mappings = ma.getAllParticipantMappings();
			ParticipantMap[] allParticipants = ma.getAllParticipantsFromPkg(pkgId);
			// The database connection is opened only after both engine connections succeed, and it
			// is closed in the finally block.
			conn=WebShare.database.getConnection();
			
			for (int i=0; i<allParticipants.length; i++) {
				ParticipantMap map = allParticipants[i];
				// A null pDefId keeps participants of every process definition in the package;
				// otherwise only exact matches pass.
				if (map.getPackageId().equals(pkgId) && (pDefId == null || map.getProcessDefinitionId().equals(pDefId))) {
					// If a stored mapping exists for this participant it replaces the bare
					// definition, so the username and group flag read below come from it.
					map = eventuallyUpdateMapping(map, mappings);
					
					MappingInfo mapping = new MappingInfo();
					mapping.setParticipantId(map.getParticipantId());
					mapping.setParticipantName(adminMisc.getParticipantName(pkgId, map.getProcessDefinitionId(), mapping.getParticipantId()));
					mapping.setPkgId(pkgId);
					mapping.setProcDefId(map.getProcessDefinitionId());
					mapping.setGroupUser(map.getIsGroupUser());
					if(map.getIsGroupUser()){
						// Groups are looked up by the mapped username and shown by their name,
						// while users are shown by their own username.
						VKCGroup gi = VKCGroupSerializer.retrieveGroup(map.getUsername(), conn);
						if(gi!=null){mapping.setGroup(gi.getName());}
					}else {
						UserInfo ui = VKCUserSerializer.retrieveUserInfo(map.getUsername(), conn);
						if(ui!=null){mapping.setUser(ui.getUsername());}
					}
					
					// When neither lookup found a row, both fields get "unknown", which
					// setUserMappings later reads as "no mapping".
					if (mapping.getUser() == null && mapping.getGroup() == null) {
						mapping.setUser("unknown");
						mapping.setGroup("unknown");
					}
					l.add(mapping);
				}
			}
			
			return l;
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(ma);
			SharkUtils.disconnect(adminMisc);
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Updates mapping def with existing mapping if there is any
	 */
	private ParticipantMap eventuallyUpdateMapping(ParticipantMap mapDef, ParticipantMap[] mappings) {
		// Matching needs participant, package and process definition ids to agree, and the first
		// match found wins.
		for (int i=0; i<mappings.length; i++) {
			ParticipantMap mapping = mappings[i];
			if (mapping.getParticipantId().equals(mapDef.getParticipantId()) && mapping.getPackageId().equals(mapDef.getPackageId())
					&& mapping.getProcessDefinitionId().equals(mapDef.getProcessDefinitionId())) {
				return mapping;
			}
		}
		// With no match the definition comes back unchanged.
		return mapDef;
	}

	/**
	 * Sets given mappings
	 */
	public void setUserMappings(WfMConnection conn, List newMappings) throws WorkflowException {
		MappingAdministration ma = wfService.getShark().getAdminInterface().getMappingAdministration();
		try {
			ma.connect(conn.getUsername(), conn.getPassword(), wfService.getEngine(), "");
			
			Iterator iter = newMappings.iterator();
			while (iter.hasNext()) {
				// The removal below runs for every entry, so an entry whose user and group are
				// both null or "unknown" just clears that participant's mapping.
				MappingInfo mi = (MappingInfo)iter.next();
				
				// first remove already existing mapping
				ma.removeParticipantMappings(mi.getPkgId(), mi.getProcDefId(), mi.getParticipantId());
				
				// then add new mapping
				if ((mi.getUser() != null && !mi.getUser().equals("unknown")) || 
						(mi.getGroup() != null && !mi.getGroup().equals("unknown"))) {
					ParticipantMap map = ma.createParticipantMap();
					map.setPackageId(mi.getPkgId());
					map.setProcessDefinitionId(mi.getProcDefId());
					map.setParticipantId(mi.getParticipantId());
					// The group flag decides which field becomes the engine username. For example,
					// with the flag set, group "g" and user "unknown", the mapping is stored under
					// "g".
					if (mi.isGroupUser())
						map.setUsername(mi.getGroup());
					else
						map.setUsername(mi.getUser());
					map.setIsGroupUser(mi.isGroupUser());
					ma.addParticipantMapping(map);
				}
			}
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (Exception e) {
			// Entries are applied one by one, so a failure stops the loop while earlier entries
			// stay applied in the engine.
			throw new WorkflowException("wf.error.mappingFailed", e);
		} finally {
			SharkUtils.disconnect(ma);
		}
	}
}
