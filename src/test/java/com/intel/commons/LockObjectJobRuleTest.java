/*
 * Tests that LockObjectJobRule serialises Eclipse jobs by the equality of the objects they lock
 * on. The job helper wraps a Runnable in a job whose rule locks the given object. One test
 * measures how many such jobs run at the same time, another shows two jobs on different objects
 * running together, and the last calls isConflicting and contains directly.
 */
package com.intel.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.junit.Test;

public class LockObjectJobRuleTest {

  private static Job job(Object lock, Runnable work) {
    Job job = Job.create("work", (IProgressMonitor monitor) -> {
      work.run();
      return Status.OK_STATUS;
    });
    job.setRule(new LockObjectJobRule(lock));
    return job;
  }

  @Test
  public void jobsOnEqualObjectsRunOneAfterAnother() throws InterruptedException {
    // running counts the jobs currently inside the body, and most keeps the highest count seen
    // through accumulateAndGet with Math::max; any overlap would raise most to 2 or more.
    AtomicInteger running = new AtomicInteger();
    AtomicInteger most = new AtomicInteger();
    Job[] jobs = new Job[4];
    for (int i = 0; i < jobs.length; i++) {
      // equal but not the same objects
      jobs[i] = job(new String("lock"), () -> {
        most.accumulateAndGet(running.incrementAndGet(), Math::max);
        try {
          // Keeps each job in its body long enough for a scheduled sibling to start, if the rule
          // allowed it.
          Thread.sleep(100);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        running.decrementAndGet();
      });
      jobs[i].schedule();
    }
    for (Job job : jobs) {
      // Joining every job first ensures each result is set and all bodies have finished before
      // most is read.
      job.join();
      assertEquals(IStatus.OK, job.getResult().getSeverity());
    }
    assertEquals(1, most.get());
  }

  @Test
  public void jobsOnDifferentObjectsMayOverlap() throws InterruptedException {
    CountDownLatch second = new CountDownLatch(1);
    // A one-element array lets the lambda write the result, because captured locals must be
    // effectively final.
    boolean[] met = new boolean[1];
    Job first = job("one", () -> {
      try {
        // Waits up to 10 seconds for the second job to count down. This succeeds only if the
        // second job runs while the first still holds its rule, so a conflict would leave met
        // false after the timeout.
        met[0] = second.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
    first.schedule();
    // The 50 ms delay lets the first job start and take its rule before the second is eligible to
    // run.
    job("two", second::countDown).schedule(50);
    first.join();
    assertTrue(met[0]);
  }

  @Test
  public void conflictsOnlyWithRulesOnEqualObjects() {
    LockObjectJobRule rule = new LockObjectJobRule("a");
    assertTrue(rule.isConflicting(rule));
    // contains is true for a distinct rule that locks an equal string.
    assertTrue(rule.contains(new LockObjectJobRule("a")));
    assertFalse(rule.isConflicting(new LockObjectJobRule("b")));
    // a rule of another type does not conflict, even when it holds an equal lock
    assertFalse(rule.isConflicting(new MultiRule(new ISchedulingRule[] {new LockObjectJobRule("a")})));
  }
}
