/*
 * Shows a modal Android alert built from either resource ids or plain strings, and reports how it
 * closed through a single integer callback. The two public show overloads wrap the title and
 * message in _IdOrString holders and pass them to _show. _show builds the dialog, wires one
 * handler object to the buttons and to cancellation, and shows it without blocking. The caller
 * learns the result only later, through MessageBoxListener: 0 for the positive button, 1 for the
 * negative button or a cancel.
 */
package com.quamera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class MessageBox
{
  public enum Option
  {
    Close,
    YesNo,
    OkCancel,
  }

  /**
   * Positive and negative results share values, so a Yes/No caller and an OK/Cancel caller test
   * the same 0 and 1.
   */
  public static final int MB_OK = 0;
  public static final int MB_YES = 0;
  public static final int MB_CANCEL = 1;
  public static final int MB_NO = 1;

  public interface MessageBoxListener
  {
    public void onMessageBoxClosed( int result );
  }

  private MessageBox()
  {
  }

  /**
   * Holds either a resource id or a string; m_bIdOrString is true for the id form, and the other
   * field keeps its default.
   */
  private static class _IdOrString
  {
    public boolean m_bIdOrString;
    public int m_id;
    public String m_string;

    public _IdOrString( int id )
    {
      m_bIdOrString = true;
      m_id = id;
    }

    public _IdOrString( String string )
    {
      m_bIdOrString = false;
      m_string = string;
    }
  }

  private void _show( Context ctx, _IdOrString title, _IdOrString message, Option option, final MessageBoxListener cb )
  {
    class MessageBoxHandler implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
    {
      /**
       * Set before each dismiss the handler triggers itself, so onDismiss does not report a second
       * result after a click or cancel already did.
       */
      private boolean m_bControlledDismiss = false;

      @Override
      public void onCancel(DialogInterface dialog)
      {
        if( cb != null )
          cb.onMessageBoxClosed(MB_CANCEL);
        m_bControlledDismiss = true;
        dialog.dismiss();
      }
      
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        switch( which ) {
          case DialogInterface.BUTTON_POSITIVE:
            if( cb != null )
              cb.onMessageBoxClosed(MB_OK);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            if( cb != null )
              cb.onMessageBoxClosed(MB_CANCEL);
            break;
        }
        m_bControlledDismiss = true;
        dialog.dismiss();
      }
    
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        if( m_bControlledDismiss == false )
        {
          if( cb != null )
            cb.onMessageBoxClosed(MB_CANCEL);
        }
      }
    }

    MessageBoxHandler msgBoxHandler = new MessageBoxHandler();
    AlertDialog.Builder builder = new AlertDialog.Builder( ctx );
    // The message's kind picks the branch, and the title is read in the same kind, which both
    // public overloads keep matched. A title id of -1, or a null or empty title string, leaves the
    // dialog without a title.
    if( message.m_bIdOrString )
    {
      if( title.m_id != -1 )
        builder.setTitle( title.m_id );
      builder.setMessage( message.m_id );
    }
    else
    {
      if( title.m_string != null && title.m_string.length() > 0)
        builder.setTitle( title.m_string );
      builder.setMessage( message.m_string );
    }
    builder.setOnCancelListener( msgBoxHandler );
    if( option == Option.YesNo || option == Option.OkCancel )
    {
      int positiveRes = ( option == Option.YesNo ) ? android.R.string.yes : android.R.string.ok;
      int negativeRes = ( option == Option.YesNo ) ? android.R.string.no : android.R.string.cancel;
      builder.setPositiveButton( positiveRes, msgBoxHandler );
      builder.setNegativeButton( negativeRes, msgBoxHandler );
    }
    else
    {
      builder.setPositiveButton( android.R.string.ok, msgBoxHandler );
    }
    AlertDialog dlg = builder.create();
    // Returning true consumes the search and menu keys, so they do nothing while the box is up.
    // Other keys, back included, fall through to the dialog's default handling; back cancels it
    // and reports MB_CANCEL.
    dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {        
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        return  (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU);
      }
    });
    dlg.show();
  }

  public static void show( Context ctx, int titleId, int messageId, Option option, MessageBoxListener cb )
  {
    MessageBox mb = new MessageBox();
    mb._show( ctx, new _IdOrString( titleId ), new _IdOrString( messageId ), option, cb );
  }

  public static void show( Context ctx, String title, String message, Option option, MessageBoxListener cb )
  {
    MessageBox mb = new MessageBox();
    mb._show( ctx, new _IdOrString( title ), new _IdOrString( message ), option, cb );
  }
}
