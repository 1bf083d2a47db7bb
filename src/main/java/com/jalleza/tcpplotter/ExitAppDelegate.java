package com.jalleza.tcpplotter;

/**
 * Interface for an object that handles app cleanup - but not Activity Lifecycle tasks.
 */
interface ExitAppDelegate {

  /**
   * Called for cleanup on exit. DataScreen registers DataModelMgr as this delegate.
   */
  public abstract void appCleanup();
}
