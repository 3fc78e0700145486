/*
 * Holds a pair of GroupInfo values, named from and to, as passed to the constructor, returned
 * unchanged by getFrom and getTo.
 */
package vkc.view.bean;

import java.io.Serializable;

public class GroupInfoRange implements Serializable
{
	private GroupInfo from = null;
	private GroupInfo to = null;

	public GroupInfoRange(GroupInfo from, GroupInfo to)
	{
		this.from = from;
		this.to = to;
	}

	public GroupInfo getFrom()
	{
		return this.from;
	}

	public GroupInfo getTo()
	{
		return this.to;
	}
}
