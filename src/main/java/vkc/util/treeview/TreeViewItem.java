package vkc.util.treeview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import vkc.util.VKCStringUtils;
import vkc.util.sort.CaseIndependentComparator;

/**
 * Represents an Item in a TreeView
 */
public class TreeViewItem implements Serializable
{


  // ID
  private String id;
  // Text
  private String text;
  // Image
  private String image;
  // Anchor
  private String link;
  // Anchor target
  private String target;
  // set when the lock state changes
  private boolean observed = false;

  private boolean locked = false;

  // expanded ?
  private boolean expanded = false;

  private boolean checked = false;

  private boolean drawCheckBox = false;

  // Parent
  private TreeViewItem parent = null;
  // Level in Tree
  private int depth = 0;
  // Position in Level
  private int pos = 0;
  // number of children, counted up and down on add and delete
  private int virtualChildSize = 0;
  // set the "draw" property of the item
  private boolean draw = true;

  // Children
  private List children = new ArrayList();

  /**
   * Hidden no-argument constructor
   */
  private TreeViewItem()
  {
  }

  /**
   * Construct a new TreeViewItem with given ID,Image, Text and Link
   * @param id TreeViewItem ID (should not contain blanks)
   * @param image TreeViewItem Image (Image filename without path, assume images are in one
   *        predefined path)
   * @param text TreeViewItem Text (text to show on webpage)
   * @param link TreeViewItem Link (URL where text is linked to when clicked)
   */
  public TreeViewItem(String id, String image, String text, String link)
  {
    this.id = id;
    this.image = image;
    this.text = text;
    this.link = link;
  }

  /**
   * Construct a new TreeViewItem with given ID,Image, Text and Link
   * @param id TreeViewItem ID (should not contain blanks)
   * @param image TreeViewItem Image (Image filename without path, assume images are in one
   *        predefined path)
   * @param text TreeViewItem Text (text to show on webpage)
   * @param link TreeViewItem Link (URL where text is linked to when clicked)
   * @param target TreeViewItem Link target (attribute 'target' of HTML anchor tag 'a')
   */
  public TreeViewItem(String id, String image, String text, String link, String target)
  {
    this.id = id;
    this.image = image;
    this.text = text;
    this.link = link;
    this.target = target;
  }

  /**
   * Adds given TreeViewItem to children List and sets given item's parent to current (this) Item
   * @param child TreeViewItem to add to children List and set its parent to this
   */
  public void addChild(TreeViewItem child)
  {
    children.add(child);
    child.setParent(this);

    virtualChildSize++;

    sortChildren();

    // update depth on all children (because we added one)
    updateDepthAndPos(false, true);
  }

  /**
   * Sort the children case-independently
   */
  private void sortChildren()
  {
    Collections.sort(children, new CaseIndependentComparator());
  }

  /**
   * Update the depth value and/or the position of all children
   * @param updateThisItem if true, update depth of current (this) Item, else set the children's positions
   * @param traverseEntireTree depth-first walk?
   */
  private void updateDepthAndPos(boolean updateThisItem, boolean traverseEntireTree)
  {
    if(updateThisItem)
      depth = parent.getDepth() + 1;

    if(children.isEmpty()) return;

    int i = 0;
    for(Iterator it = children.iterator(); it.hasNext();)
    {
      TreeViewItem tItem = (TreeViewItem)it.next();
      if(traverseEntireTree) tItem.updateDepthAndPos(true, true);
      if(!updateThisItem) tItem.setPos(i);
      i++;
    }
  }

  public void deleteChildById(String id)
  {
    boolean removed = false;
    for(Iterator it = children.iterator(); it.hasNext();)
    {
      TreeViewItem cItem = (TreeViewItem)it.next();
      if(removed)
      {
        cItem.decPos();
        continue;
      }

      if(cItem.getId().equals(id))
      {
        it.remove();
        removed = true;
        virtualChildSize--;
      }
    }
  }

  private void decPos()
  {
    pos--;
  }

  /**
   * Is given item a leaf?
   * @return Is item a leaf?
   */
  public boolean isLeaf()
  {
    if(virtualChildSize == 0) return true;
    return false;
  }

  /**
   * Returns a String representing the Image of this Item
   * @return String representing Image of this Item (without path info)
   */
  public String getImage()
  {
    return image;
  }

  /**
   * Returns a String representing URL of this Item
   * @return String representing URL of this Item
   */
  public String getLink()
  {
    return link;
  }

  /**
   * Returns a String representing ID of this Item
   * @return String representing ID of this Item
   */
  public String getId()
  {
    return id;
  }

  /**
   * Return a String representing visible text (name) of this Item,
   * cut to 14 chars plus "..." when longer than 15 chars.
   * @return String representing text of this Item
   */
  public String getShortText()
  {
    String s = VKCStringUtils.decodeXmlEntities(text);

    if(s.length() > 15)
    {
      return VKCStringUtils.encodeXmlEntities(s.substring(0, 14)) + "...";
    } else
    {
      return VKCStringUtils.encodeXmlEntities(s);
    }
  }

  /**
   * Return a String representing visible text (name) of this Item
   * @return String representing text of this Item
   */
  public String getText()
  {
    return text;
  }

  /**
   * Sets the Image of this Item (Image filename without path, assume images are in one
   * predefined path)
   * @param image to set
   */
  public void setImage(String image)
  {
    this.image = image;
  }

  /**
   * Set Link of this Item
   * @param link of this item to set
   */
  public void setLink(String link)
  {
    this.link = link;
  }

  /**
   * Set ID of this Item (should only contain alphanumeric characters)
   * @param id to set
   */
  public void setId(String id)
  {
    this.id = id;
  }

  /**
   * Set text (name) of this Item
   * @param text text to set
   */
  public void setText(String text)
  {
    this.text = text;

    if(parent == null) return;
    parent.sortChildren();
    parent.updateDepthAndPos(false, false);
  }

  /**
   * Return children list
   * @return children list
   */
  public List getChildren()
  {
    return children;
  }

  /**
   * Return Level of current Item in Hierarchy-tree
   * @return Level of current Item in Hierarchy-tree
   */
  public int getDepth()
  {
    return depth;
  }

  /**
   * Get expanded attribute
   * @return expanded attribute
   */
  public boolean isExpanded()
  {
    return expanded;
  }

  /**
   * Return parent Item
   * @return parent Item
   */
  public TreeViewItem getParent()
  {
    return parent;
  }

  /**
   * Position of current Item in level
   * @return Position in level
   */
  public int getPos()
  {
    return pos;
  }

  /**
   * Set Depth of current Item in Tree hierarchy
   * @param depth to set
   */
  public void setDepth(int depth)
  {
    this.depth = depth;
  }

  /**
   * Set expanded attribute
   * @param expanded expanded attribute to set
   */
  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
  }

  /**
   * Set parent of current Item
   * @param parent parent to set
   */
  public void setParent(TreeViewItem parent)
  {
    this.parent = parent;
  }

  /**
   * Set positioni of current Item in Level
   * @param pos position to set
   */
  public void setPos(int pos)
  {
    this.pos = pos;
  }

  /**
   * Check if given Object Equals this Item
   * @param obj Object to check
   * @return true if ID's of both items are equal
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof TreeViewItem))
      return false;

    return (id.equals(((TreeViewItem) obj).getId()));
  }

  /**
   * Return hash code
   * @return hashCode of underlying ID (String)
   */
  public int hashCode()
  {
    return id.hashCode();
  }

  /**
   * Return text (name) of this Item
   * @return name of this Item
   */
  public String toString()
  {
    return text;
  }

  public boolean isLocked()
  {
    return locked;
  }

  public void setLocked(boolean locked)
  {
    this.locked = locked;
    if(locked) image = "folder-closed-locked.gif";
    else image = null;
    this.observed = true;
  }

  public boolean isObserved()
  {
    return observed;
  }

  public void setObserved(boolean observed)
  {
    this.observed = observed;
  }

  public void remove()
  {
    if(this.getParent() == null) return;
    this.getParent().deleteChildById(id);
  }

  public String getTarget()
  {
    return target;
  }

  public void setTarget(String target)
  {
    this.target = target;
  }

  public boolean isChecked()
  {
    return checked;
  }

  public void setChecked(boolean checked)
  {
    this.checked = checked;
  }

  public boolean isDrawCheckBox()
  {
    return drawCheckBox;
  }

  public void setDrawCheckBox(boolean drawCheckBox)
  {
    this.drawCheckBox = drawCheckBox;
  }

  public int getVirtualChildSize()
  {
    return virtualChildSize;
  }

  public void setVirtualChildSize(int virtualChildSize)
  {
    this.virtualChildSize = virtualChildSize;
  }

  public boolean isDraw()
  {
    return draw;
  }

  public void setDraw(boolean draw)
  {
    this.draw = draw;
  }
}
