/*
 * Static helpers that tie a host activity to a BeginManager. They add a bottom-corner button that
 * opens its app showcase, send a notice at most once per day using a timestamp file, warn MIUI V5
 * users about the floating-window setting, and read single values from /system/build.prop. Two
 * static fields are shared: Tools and sendMessage store the activity, and startADB and ShowBox
 * read it, so one of those two must have run first. Tools creates the shared manager and dismiss
 * only drops the reference to it.
 */
package com.application.tool;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zaltaro.BeginListener;
import com.zaltaro.BeginManager;
import com.zaltaro.FloatWidget;
import com.zaltaro.FileUtils;
import com.zaltaro.ResourceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tool
{

  public Tool()
  {
  }

  /**
   * Creates the shared BeginManager only when none exists, so repeated calls reuse it. The notice
   * is still sent, and a new listener is still registered, on every call. The listener adds the
   * button only when it is told isButtonShow is true.
   */
  public static void Tools( Activity activity )
  {
     Tool.activity = activity;
     if ( begin == null )
     {
      begin = new BeginManager( activity, 86 );
     }

     begin.sendNotice( activity, 5, 1 );
     begin.setOnBeginListener( new BeginListener()
     {
       public void BeginListener( int BeginOnOff, boolean isButtonShow )
       {
         if ( isButtonShow )
         {
           Button button = new Button( activity );
           button.setText( "  更多精品游戏  " );
           button.setTextSize( 16F );
           button.setBackgroundResource( ResourceUtil.getDrawableId( activity, "dbdbabfdehimnfl_fine_bt" ) );
           button.setTextColor( Color.WHITE );
           // The -2 values are WRAP_CONTENT for width and height. The gravity pins the button
           // bottom-left, while isShowTools uses bottom-right.
           FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams( -2, -2 );
           mLayoutParams.bottomMargin = 0;
           mLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
           activity.addContentView( button, mLayoutParams );
           button.setOnClickListener( new android.view.View.OnClickListener()
           {
             public void onClick( View v )
             {
               // Each click builds a fresh BeginManager with false instead of using the shared
               // begin field.
               BeginManager beginmanager = new BeginManager( activity, false );
               beginmanager.startShowApp( activity, true );
             }

           }
           );
         }
       }

     }
     );
  }

  /**
   * Uses the static activity, which stays null unless Tools or sendMessage ran earlier.
   */
  public static void startADB()
  {
    BeginManager begin = new BeginManager( activity, false );
    begin.startShowApp( activity, true );
  }

  /**
   * Only clears the static reference; a later Tools call will then build a new manager, while any
   * button already added stays on screen.
   */
  public static void dismiss()
  {
    if ( begin != null )
     begin = null;

  }

  /**
   * Rate-limits the notice with the file info.t in the app's data directory, which holds the time
   * of the last send.
   */
  public static void sendMessage( Activity activity )
  {
      Tool.activity = activity;
      FileUtils fun = new FileUtils();
      String infopath = activity.getFilesDir().getParent() + "/info.t";
      File info = new File( infopath );
      // On first run the file is seeded with a fixed earlier timestamp, so the day gap is large
      // enough for the first notice to go out.
      if ( !info.isFile() )
      {
       fun.savafile( infopath, "2013-08-10 22:42:28" );
      }
      String oldTime = fun.readfile( infopath );
      SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
      String nowTime = sdf.format( new Date() );
      long day = fun.getTwoDay( nowTime, oldTime );
      // The stored time is rewritten only here, after a send, so the gap is always measured from
      // the last notice and not from the last check.
      if ( day >= 1L )
      {
          BeginManager begin = new BeginManager( activity );
          begin.sendNotice( activity, 5, 1 );
          fun.savafile( infopath, nowTime );
      }

  }

  public static void isShowTools( Activity activity )
  {
      // Reads the static BeginManager.isOnOff flag; when it is false, nothing is added.
      if ( BeginManager.isOnOff )
       {
            Button button = new Button( activity );
            button.setText( "  更多精品游戏  " );
            button.setTextSize( 16F );
            button.setBackgroundResource( ResourceUtil.getDrawableId( activity, "dbdbabfdehimnfl_fine_bt" ) );
            button.setTextColor( Color.WHITE );
            android.widget.FrameLayout.LayoutParams mLayoutParams = new android.widget.FrameLayout.LayoutParams( -2, -2 );
            mLayoutParams.bottomMargin = 0;
            mLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            activity.addContentView( button, mLayoutParams );
            button.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v) {
                    BeginManager beginmanager = new BeginManager( activity, false );
                    beginmanager.startShowApp( activity, true );
                }
            });
       }
  }

  public static void checkV5( final Activity activity )
  {
        File f = new File( activity.getFilesDir().getParent() + "/notcheck.ini" );
        // The dialog appears only when notcheck.ini is absent and the matched build.prop value
        // contains V5. The file is read twice, once for the null check and once for contains.
        if ( !f.isFile() && GetBuildProproperties( "ro.miui.ui.version.name=" ) != null && GetBuildProproperties( "ro.miui.ui.version.name=" ).contains( "V5" ) )
        {
            android.app.AlertDialog.Builder ab = (new android.app.AlertDialog.Builder( activity )).setTitle( "温馨提示" ).setMessage( "软件检测到您的手机是MIUI V5的固件，您需要到【应用信息】里面把【显示悬浮窗】开启才能使用悬浮图标的功能。请马上到【应用信息】里面把【显示悬浮窗】开启吧！\n如果您已经开启点击【不再提示】按钮。" ).setPositiveButton( "马上开启" ,
            new DialogInterface.OnClickListener()
            {

              public void onClick( DialogInterface dialog, int which )
              {
                // API level 9 and later opens the standard app-details settings screen; older
                // versions open a settings component by class name and pass the package as the pkg
                // extra.
                if ( android.os.Build.VERSION.SDK_INT >= 9 )
                {
                  Intent mIntent = new Intent( "android.settings.APPLICATION_DETAILS_SETTINGS" );
                  Uri uri = Uri.fromParts( "package", activity.getPackageName(), null );
                  mIntent.setData( uri );
                  activity.startActivity( mIntent );
                } else
                {
                  Intent mIntent = new Intent( "android.intent.action.VIEW" );
                  mIntent.setClassName( "com.android.settings", "com.android.settings.permission.AppPermissionsEditor" );
                  mIntent.putExtra( "pkg", activity.getPackageName() );
                  activity.startActivity( mIntent );
                }
                Toast.makeText( activity, "请把【显示悬浮窗】开启！", Toast.LENGTH_LONG ).show();
                Toast.makeText( activity, "请把【显示悬浮窗】开启！", Toast.LENGTH_SHORT ).show();
                // Kills the app's own process right after launching settings, so the user returns
                // to a fresh start once the setting is changed.
                android.os.Process.killProcess( android.os.Process.myPid() );
              }
            } ).setNeutralButton( "不再提示" ,
            new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int which )
                {
                    FileUtils fun = new FileUtils();
                    // Writing this marker makes every later checkV5 call skip the dialog.
                    fun.savafile( activity.getFilesDir().getParent() + "/notcheck.ini", "notcheck" );
                }
            } ).setNegativeButton( "取消" ,
            null ).setCancelable( false );
            ab.show();
       }
  }

  public static void ShowWidgetLayout( Activity activity )
  {
       FloatWidget fw = new FloatWidget( activity );
       fw.init( 10, 50, null );
       android.widget.FrameLayout.LayoutParams mLayoutParams =
       new android.widget.FrameLayout.LayoutParams( -2, -2 );
       mLayoutParams.bottomMargin = 0;
       mLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
       activity.addContentView( fw, mLayoutParams );
  }

  /**
   * Builds its dialog on the static activity, so Tools or sendMessage must have stored one before
   * this is called.
   */
  public static void ShowBox( String title, String message )
  {
        android.app.AlertDialog.Builder ab =
        (new android.app.AlertDialog.Builder( activity )).setTitle( title ).setMessage( message ).setPositiveButton( "确定", null ).setCancelable( false );
        ab.show();
  }

  /**
   * Returns the text after the first '=' on the first line containing PropertiesName anywhere in
   * it. It returns null when no line matches or reading fails. Example: the name
   * "ro.miui.ui.version.name=" and the line "ro.miui.ui.version.name=V5" give "V5".
   */
  public static String GetBuildProproperties( String PropertiesName )
  {
        String value = null;
        try
        {
            InputStream instream;
            String line;
            // The loop has no condition; it ends only through one of the two breaks or an
            // exception.
            for ( BufferedReader buffreader = new BufferedReader( new InputStreamReader( instream = new BufferedInputStream( new FileInputStream( new File( "/system/build.prop" ) ) ) ) ) ; ; )
            {
                if ( ( line = buffreader.readLine() ) == null )
                {
                    buffreader.close();
                    instream.close();
                    break;
                }
                if (  line.indexOf( PropertiesName ) != -1 )
                {
                    buffreader.close();
                    instream.close();
                    // The value is cut from the line already read, so closing the streams first
                    // does not affect it.
                    value = line.substring( line.indexOf( "=" ) + 1 );
                    break;
                }
            }

        }
        catch ( Exception ex )
        {
            // Errors are printed and swallowed, so callers only ever see null.
            if ( ex.getMessage() != null )
            {
                System.out.println( ex.getMessage() );
            } else
            {
                ex.printStackTrace();
            }
        }
        return value;
  }

  static Activity activity;
  static BeginManager begin = null;

}
