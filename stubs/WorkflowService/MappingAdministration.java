/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import WfBase.BaseException;

/** which user or group performs a participant of a package */
public interface MappingAdministration {

	/** logs the user in (the engine's AuthenticationManager checks the password) */
	void connect(String userName, String password, String engine, String scope) throws BaseException, ConnectFailed;

	void disconnect() throws BaseException, NotConnected;

	ParticipantMap[] getAllParticipantMappings() throws BaseException, NotConnected;

	/** the participants of the package (and of its processes), not mapped: username null */
	ParticipantMap[] getAllParticipantsFromPkg(String pkgId) throws BaseException, NotConnected;

	void removeParticipantMappings(String pkgId, String pDefId, String participantId) throws BaseException, NotConnected;

	ParticipantMap createParticipantMap() throws BaseException, NotConnected;

	void addParticipantMapping(ParticipantMap map) throws BaseException, NotConnected;
}
