/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

/** a participant of a package (processDefinitionId "" for a package-level one) and its user or group */
public interface ParticipantMap {

	String getPackageId();

	void setPackageId(String pkgId);

	String getProcessDefinitionId();

	void setProcessDefinitionId(String pDefId);

	String getParticipantId();

	void setParticipantId(String participantId);

	String getUsername();

	void setUsername(String username);

	boolean getIsGroupUser();

	void setIsGroupUser(boolean isGroupUser);
}
