package com.welratec.starchart.ui;

import com.welratec.starchart.jniinterface2.CommandInterfaceSCCommon;
import com.welratec.starchart.xplat.CommandStructWrapper;

import java.util.ArrayList;

public class UICommandDispatcher
{
  // holds commands requested via Java in a list and dispatches them to the Native side via JNI
  
  private ArrayList<CommandStructWrapper> mxDispatchList;
  
  
  public UICommandDispatcher()
  {
    mxDispatchList = new ArrayList<CommandStructWrapper>();
  }
  
  
  /**
   * Synchronized so queueing from the UI thread cannot interleave with a dispatch pass.
   */
  public synchronized void QueueCommand(CommandStructWrapper xCommand)
  {
    mxDispatchList.add(xCommand);
  }
  
  
  /**
   * Commands run in queue order, then the list is emptied. The lock is held for the whole pass, so
   * callers on other threads wait until it finishes.
   */
  public synchronized void DispatchCommands()
  {
    for (int iCmd = 0; iCmd < mxDispatchList.size(); iCmd++)
    {
      CommandStructWrapper xCommand = mxDispatchList.get(iCmd);
      
      CommandInterfaceSCCommon.DoCommand(xCommand);
    }
    
    mxDispatchList.clear();
  }

  
}
