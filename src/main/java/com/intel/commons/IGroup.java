package com.intel.commons;

import java.util.LinkedList;

/**
 * This interface provides methods for a simple tree structure.
 *
 */
public interface IGroup extends Cloneable {

  public String getName();
  public String getDescription();
  public String getLink();
  public IGroup clone();
  public IGroup clone(IGroup parent);
  public IGroup getParent();
  public String getId();
  public void addChild(IGroup child);
  public LinkedList<IGroup> getChildren();
  public boolean hasChildren();
  public String toString();
  /**
   * This returns a boolean, not an ordering, so it does not follow the Comparable contract.
   */
  public boolean compareTo(IGroup group);

} // public interface IGroup { ...
