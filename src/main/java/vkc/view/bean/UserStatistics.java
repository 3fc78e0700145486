/*
 * Collects counts of published documents and created categories for one user; the user id stays
 * null until it is set.
 */
package vkc.view.bean;

public class UserStatistics {

	private Integer userId = null;

	private int numPublishedDocuments = 0;
	private int numCreatedCategories = 0;
	
	
	public int getNumCreatedCategories() {
		return numCreatedCategories;
	}
	
	public void setNumCreatedCategories(int numCreatedCategories) {
		this.numCreatedCategories = numCreatedCategories;
	}
	
	public int getNumPublishedDocuments() {
		return numPublishedDocuments;
	}
	

	public void setNumPublishedDocuments(int numPublishedDocuments) {
		this.numPublishedDocuments = numPublishedDocuments;
	}

	
	/**
	 * Shows zero as "-" and any other count as its decimal text, so 5 becomes "5" and -1 becomes
	 * "-1".
	 */
	public String getFormattedNumPublishedDocuments() {
		return (numPublishedDocuments == 0 ? "-" : numPublishedDocuments + "");
	}
	
	
	public Integer getUserId() {
		return userId;
	}


	public void setUserId(Integer userId) {
		this.userId = userId;
	}

}
