/*
 * Groups the users, groups, categories, documents and search queries collected for a migration
 * into one object. The constructor starts every collection empty, so the getters return a usable
 * collection until a setter replaces it. Setters store the caller's collection reference itself.
 */
package vkc.db.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VKCMigrationObjects {

	private List<VKCUser> migrationUsers = null;
	private List<VKCGroup> migrationGroups = null;
	private List<VKCCategory> migrationCategories = null;
	private List<VKCDocument> migrationDocuments = null;
	/**
	 * Search queries keyed by Integer; because this is a map, putting a second query under the
	 * same key replaces the first.
	 */
	private HashMap<Integer,VKCSearchQuery> migrationCategoryQueries = null;
	private List<VKCSearchQuery> migrationUserQueries = null;
	
	/**
	 * Creating all six collections here lets callers add to them straight away without null
	 * checks.
	 */
	public VKCMigrationObjects() {
		this.migrationUsers = new ArrayList();
		this.migrationGroups = new ArrayList();
		this.migrationCategories = new ArrayList();
		this.migrationDocuments = new ArrayList();
		this.migrationCategoryQueries = new HashMap();
    	this.migrationUserQueries = new ArrayList();
	}
	
	public List<VKCCategory> getMigrationCategories() {
		return migrationCategories;
	}
	public void setMigrationCategories(List<VKCCategory> migrationCategories) {
		this.migrationCategories = migrationCategories;
	}
	public List<VKCDocument> getMigrationDocuments() {
		return migrationDocuments;
	}
	public void setMigrationDocuments(List<VKCDocument> migrationDocuments) {
		this.migrationDocuments = migrationDocuments;
	}
	public List<VKCGroup> getMigrationGroups() {
		return migrationGroups;
	}
	public void setMigrationGroups(List<VKCGroup> migrationGroups) {
		this.migrationGroups = migrationGroups;
	}
	public List<VKCUser> getMigrationUsers() {
		return migrationUsers;
	}
	public void setMigrationUsers(List<VKCUser> migrationUsers) {
		this.migrationUsers = migrationUsers;
	}

	public HashMap<Integer,VKCSearchQuery> getMigrationCategoryQueries() {
		return migrationCategoryQueries;
	}

	/**
	 * Passing null here makes getMigrationCategoryQueries return null afterwards, unlike the empty
	 * map set by the constructor.
	 */
	public void setMigrationCategoryQueries(
			HashMap<Integer,VKCSearchQuery> categoryQueries) {
		this.migrationCategoryQueries = categoryQueries;
	}

	public List<VKCSearchQuery> getMigrationUserQueries() {
		return migrationUserQueries;
	}

	public void setMigrationUserQueries(List<VKCSearchQuery> migrationUserQueries) {
		this.migrationUserQueries = migrationUserQueries;
	}
}
