/*
 * Stand-in for the Enhydra Shark 1.x internal API that the plug-ins of vkc.workflow.shark implement or
 * call, written from those call sites; not the real library. The engine stand-in
 * (org.enhydra.shark.standin.SharkEngine) loads the plug-ins by the class names in its settings and calls them.
 */
package org.enhydra.shark.api.internal.assignment;

/** the Performer of an activity: a participant id, or an expression when it names no participant */
public class PerformerData {

	/** true when the performer is not the id of a participant of the package or process */
	public boolean isUnresolvedExpressionParticipant;

	/** the participant id, or the expression */
	public String participantIdOrExpression;

	public PerformerData() {
	}

	public PerformerData(boolean isUnresolvedExpressionParticipant, String participantIdOrExpression) {
		this.isUnresolvedExpressionParticipant = isUnresolvedExpressionParticipant;
		this.participantIdOrExpression = participantIdOrExpression;
	}
}
