/*
 * Runs a caller's work on a new thread while a progress dialog is shown, then hands the result
 * back on the starting thread. startAsync shows the dialog and runs doWork off-thread. It then
 * posts the return value to a Handler that dismisses the dialog and calls onComplete.
 */
package com.quamera.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class BackgroundWorker
{
  public interface Listener
  {
    public void onComplete( Object param );
    public Object doWork( Object param );
  }
  
  public BackgroundWorker( Context ctx, int progressDlgMsgId, Listener lsnr )
  {
    m_context = ctx;
    m_dlgMessage = ctx.getResources().getString( progressDlgMsgId );
    m_listener = lsnr;
  }

  public void startAsync( final Object startParam )
  {
    m_progressDlg = new ProgressDialog( m_context );
    m_progressDlg.requestWindowFeature( Window.FEATURE_NO_TITLE );
    m_progressDlg.setMessage( m_dlgMessage );
    m_progressDlg.show();
    
    // A no-argument Handler binds to the calling thread's Looper, so startAsync must run on a
    // thread that has one, normally the UI thread.
    final Handler msgHandler = new Handler() {
      @Override
      public void handleMessage(Message msg)
      {
        m_progressDlg.dismiss();
        m_listener.onComplete( msg.obj );
      }
    };
    
    new Thread()
    {
      @Override
      public void run()
      {
        Object ret = m_listener.doWork( startParam );
        Message msg = new Message();
        msg.obj = ret;
        msgHandler.sendMessage( msg );
      }
    }.start();
  }
  
  private Context m_context;
  private String m_dlgMessage;
  private ProgressDialog m_progressDlg;
  private Listener m_listener;
}
