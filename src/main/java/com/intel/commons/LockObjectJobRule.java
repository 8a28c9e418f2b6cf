package com.intel.commons;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * This is an ISchedulingRule to create a lock on an object so that there is
 * ony one job on this object.
 *
 */
public class LockObjectJobRule implements ISchedulingRule {
  private final Object object;

  /**
   * Creates a rule for the given object.  Any job that is scheduled with
   * this rule will have a lock while it is running, and scheduling any
   * other job that is scheduled with the same object as a rule will be
   * suspended until that job completes.
   *
   * @param object The object to synchronize on.
   *
   * @throws NullPointerException If object is null.
   */
  public LockObjectJobRule(Object object) {
    if (object == null) {
      throw new NullPointerException("Synchronize object cannot be null.");
    }
    this.object = object;
  }// public LockObjectJobRule(Object object) { ...

  public Object getObject() {
    return this.object;
  }

  /**
   * Two rules match when their objects are equal by equals(), not by identity. Jobs on equal
   * objects therefore run one after another.
   */
  public boolean contains(ISchedulingRule rule) {
    if (this.equals(rule)) {
      return true;
    }
    if ( rule instanceof LockObjectJobRule && object.equals(((LockObjectJobRule) rule).getObject())) {
      return true;
    }
    return false;
  }// public boolean contains(ISchedulingRule rule) { ...

  /**
   * Conflict is the same as containment. Rules of any other type never conflict with this one
   * unless they are equal to it.
   */
  public boolean isConflicting(ISchedulingRule rule) {
    return contains(rule);
  }// public boolean isConflicting(ISchedulingRule rule) { ...
} // public class LockObjectJobRule implements ISchedulingRule { ...
