/*
 * Keeps one process-wide tree of categories, built from the database by buildGlobalTree and then
 * patched in place as categories are added, renamed, deleted or moved, so it need not be rebuilt
 * after each change. Every mutator does nothing until a tree has been built, then locks the tree
 * object, changes the item links and the tree's id lookup, and stamps the tree's last-modified
 * time. A separate flag lets callers ask for a full rebuild, which buildGlobalTree clears.
 */
package vkc.util.treeview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.entities.VKCCategory;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/** Manages the main global tree view in all methods which modify it
 * */
public final class TreeViewManager
{
  private static TreeViewManager instance = null;

  private TreeView globalTreeView = null;

  private boolean updateRequested = false;

  private TreeViewManager()
  {
  }

  public static final TreeViewManager getInstance()
  {
    if(instance == null) instance = new TreeViewManager();

    return instance;
  }


  /**
   * Replaces the whole tree with a fresh one filled from the database, so all earlier in-place
   * patches are discarded; this locks the manager, not the tree object the mutators lock.
   */
  public final synchronized void buildGlobalTree() throws DBException
  {
    globalTreeView = new TreeView();
    WebShare.database.buildTree(globalTreeView);
    // Reset only after buildTree returns, so a build that throws leaves a pending request in
    // place.
    updateRequested = false;
  }

  /**
   * Links the new item under its parent and also registers it in the tree's id lookup, so later
   * getTreeViewItemById calls find it; item ids are the string form of category ids.
   */
  public void add(VKCCategory newCategory)
  {
    if(globalTreeView == null) return;

    synchronized(globalTreeView)
    {
      //searching for parent category
      TreeViewItem p = globalTreeView.getTreeViewItemById(newCategory.getParentCategoryId().toString());

      // An unknown parent id is only logged, and the category is not added.
      if(p == null)
      {
        VKCLogManager.infoLog(this, "TreeViewManager: TreeViewItem '" + newCategory.getParentCategoryId() + "' not found.");
        return;
      }

      TreeViewItem newItem = new TreeViewItem(newCategory.getCategoryId().toString(),
                                              null,
                                              newCategory.getName(),
                                              null);
      p.addChild(newItem);

      globalTreeView.addTreeViewItem(newItem);
      globalTreeView.setLastModified(System.currentTimeMillis());
    }
  }

  /**
   * Only the display text changes; the item keeps its place in the tree.
   */
  public void update(VKCCategory category)
  {
    if(globalTreeView == null) return;

    synchronized(globalTreeView)
    {
      TreeViewItem p = globalTreeView.getTreeViewItemById(category.getCategoryId().toString());

      if(p == null)
      {
        VKCLogManager.infoLog(this, "TreeViewManager: TreeViewItem '" + category.getCategoryId() + "' not found.");
        return;
      }

      p.setText(category.getName());
      globalTreeView.setLastModified(System.currentTimeMillis());
    }
  }

  // Removes the item and all its descendants from the global tree
  public void remove(String itemId)
  {
    if(globalTreeView == null) return;

    synchronized(globalTreeView)
    {
      TreeViewItem c = globalTreeView.getTreeViewItemById(itemId);
      if(c == null) return;

      VKCLogManager.infoLog(this, "TreeViewManager: deleting child '" + c + "' from " + c.getParent());
      // Detaches the item from its parent first; the loop below then unregisters it and each
      // descendant from the id lookup, breadth first. Removing A with child B and grandchild C
      // unregisters A, then B, then C.
      c.remove();

      List tmpList = new ArrayList();
      tmpList.add(c);
      while(!tmpList.isEmpty())
      {
        TreeViewItem i = (TreeViewItem)tmpList.remove(0);
        globalTreeView.removeTreeViewItem(i.getId());

        for(Iterator it = i.getChildren().iterator(); it.hasNext();)
          tmpList.add(it.next());
      }
      globalTreeView.setLastModified(System.currentTimeMillis());
    }
  }

  /**
   * All ids are taken to share the parent of the first id the set yields; each is deleted from
   * that parent and added under the target, and each element is cast to Integer.
   */
  public void move(Set categoryIds, String targetItemId)
  {
    if(globalTreeView == null) return;

    synchronized(globalTreeView)
    {

      if(categoryIds == null || categoryIds.isEmpty()) return;

      TreeViewItem p = globalTreeView.getTreeViewItemById(categoryIds.iterator().next().toString()).getParent();

      // An item with no parent moves nothing.
      if(p == null) return;

      TreeViewItem newParent = globalTreeView.getTreeViewItemById(targetItemId);

      for(Iterator it = categoryIds.iterator(); it.hasNext();)
      {
        Integer catId = (Integer)it.next();

        //search of the category and delete it from its parent
        TreeViewItem cChild = globalTreeView.getTreeViewItemById(catId.toString());
        p.deleteChildById(catId.toString());

        //adds the child item to the new parent
        newParent.addChild(cChild);
      }
      globalTreeView.setLastModified(System.currentTimeMillis());
    }
  }

  public void move(Integer categoryId, String targetItemId)
  {
    if(globalTreeView == null) return;

    synchronized(globalTreeView)
    {

      // A null, zero or negative id is ignored.
      if(categoryId == null || categoryId.intValue() <= 0) return;

      TreeViewItem p = globalTreeView.getTreeViewItemById(categoryId.toString()).getParent();

      if(p == null) return;

      TreeViewItem newParent = globalTreeView.getTreeViewItemById(targetItemId);

      //search of the category and delete it from its parent
      TreeViewItem child = globalTreeView.getTreeViewItemById(categoryId.toString());
      p.deleteChildById(categoryId.toString());

      //adds the child item to the new parent
      newParent.addChild(child);
      globalTreeView.setLastModified(System.currentTimeMillis());
    }
  }


  /**
   * Returns the shared tree itself, which the mutators change while holding its lock.
   */
  public TreeView getGlobalTreeView()
  {
    return globalTreeView;
  }

  public boolean updateRequested()
  {
    return updateRequested;
  }

  /**
   * Only sets the flag; a caller that sees updateRequested() true must call buildGlobalTree to
   * rebuild.
   */
  public void requestUpdate()
  {
    this.updateRequested = true;
  }
}
