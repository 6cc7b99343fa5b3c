/*
 * Static helpers that share one Context, stored by init, covering connectivity and storage checks,
 * Picasso image loading, list and string conversions, email and version checks, view hit-testing,
 * video sizing and opening the store listing. init must be called first: getConnectivity,
 * isNetworkAvailable and isTablet call methods on ctx and throw NullPointerException while it is
 * null. init also hands the same context to KOIResourceUtils, which getVideoSize uses for screen
 * and dimension sizes.
 */
package com.eldavex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.eldavex.Config;
import com.eldavex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KOIUtils
{
  public enum NetworkStatus
  {
    WIFI, MOBILE, NOT_CONNECTED
  }

  public enum ErrorType
  {
    NO_INTERNET_CONNECTION, NO_SD_CARD
  }

  /**
   * Shared by every method that needs a Context; null until init runs, and replaced by each later
   * init call.
   */
  public static Context ctx;

  public static void init(Context c)
  {
    ctx = c;
    KOIResourceUtils.init(ctx);
  }

  public static NetworkStatus getConnectivity()
  {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

    // getActiveNetworkInfo returns null when no network is active, and an active network of any
    // other type, such as Ethernet, also falls through to NOT_CONNECTED.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    if(activeNetwork != null)
    {
      if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
      {
        return NetworkStatus.WIFI;
      }
      else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
      {
        return NetworkStatus.MOBILE;
      }
    }
    return NetworkStatus.NOT_CONNECTED;
  }

  public static boolean isUserLoggedIn()
  {
    // Login is judged only by whether the "credentials" key exists, whatever value it holds.
    return KOIPreference.contains("credentials");
  }

  public static boolean isSDCardPresent()
  {
    // Only the fully mounted state counts, so a card mounted read-only reports false.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static boolean isNetworkAvailable()
  {
    return getConnectivity() != NetworkStatus.NOT_CONNECTED;
  }

  public static void printStackTrace(Exception e)
  {
    // Both flags must be true; otherwise the exception is dropped without output.
    if(Config.DEBUGGABLE && Config.VIEW_STACK_TRACE)
    {
      e.printStackTrace();
    }
  }

  public static String toString(InputStream in) throws IOException
  {
    // Decodes with the platform default charset and reads 1024-char chunks until end of stream;
    // the stream is not closed here, so the caller still owns it.
    InputStreamReader is = new InputStreamReader(in);
    char[] buff = new char[1024];
    StringBuilder sb = new StringBuilder();
    int read;
    while((read = is.read(buff)) > -1)
    {
      sb.append(buff, 0, read);
    }
    return sb.toString();
  }

  public static void loadImage(String url, ImageView target, int placeholder)
  {
    RequestCreator request = Picasso.with(ctx).load(url);
    // 0 means no placeholder, since 0 is never a valid resource id.
    if(placeholder != 0)
    {
      request.placeholder(placeholder);
    }
    request.into(target);
  }

  public static List<Integer> strList2IntList(List<String> strList)
  {
    // A null input gives null, not an empty list, and any entry that is not a decimal integer,
    // e.g. "12a", makes parseInt throw NumberFormatException.
    List<Integer> list = null;
    if(strList != null)
    {
      list = new ArrayList<>(strList.size());
      for(String str : strList)
      {
        list.add(Integer.parseInt(str));
      }
    }
    return list;
  }

  public static List<String> intList2StrList(List<Integer> intList)
  {
    List<String> list = null;
    if(intList != null)
    {
      list = new ArrayList<>(intList.size());
      // Each element is unboxed, so a null entry throws NullPointerException.
      for(int i : intList)
      {
        list.add(String.valueOf(i));
      }
    }
    return list;
  }

  public static boolean isValidEmail(String email)
  {
    String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
    Pattern p = Pattern.compile(ePattern);
    Matcher m = p.matcher(email);
    return m.matches();
  }

  public static boolean isPointInsideView(float x, float y, View view)
  {

    // getLeft and getTop are relative to the parent, so x and y must be in the parent's
    // coordinates; the comparisons below are strict, so a point on an edge counts as outside.
    int location[] = {view.getLeft(), view.getTop()};
    int viewX = location[0];
    int viewY = location[1];

    //point is inside view bounds
    return (x > viewX && x < (viewX + view.getWidth())) &&
        (y > viewY && y < (viewY + view.getHeight()));
  }

  public static boolean isTablet()
  {
    // Read from a boolean resource, so the answer follows whichever resource variant matches the
    // current configuration.
    return ctx.getResources().getBoolean(R.bool.is_tablet);
  }

  public static int[] getVideoSize(boolean isPortrait, boolean isFullscreen)
  {
    // Same sizing with the preview-landscape case turned off.
    return getVideoSize(isPortrait, isFullscreen, false);
  }

  /**
   * Result is {width, height} in pixels; VIDEO_RATIO is 9/16. E.g. a 1080 px wide portrait screen
   * gives 1080 x 607, since 607.5 is truncated.
   */
  public static int[] getVideoSize(boolean isPortrait, boolean isFullscreen, boolean isPreviewLandscape)
  {
    int[] videoSize = new int[2];
    int[] screenSize = KOIResourceUtils.getScreenSize();

    // height is 9/16 of the width
    if(isPreviewLandscape)
    {
      // Checked before isPortrait and wins over it; the width is the screen width less the tablet
      // video list column.
      videoSize[0] = screenSize[0] - KOIResourceUtils.getDimensionInPx(R.dimen.tablet_video_list_width);
      videoSize[1] = (int) ((double) videoSize[0] * KOIGeneralConstants.VIDEO_RATIO);
    }
    else if(isPortrait)
    {
      videoSize[0] = screenSize[0];
      videoSize[1] = (int) ((double) videoSize[0] * KOIGeneralConstants.VIDEO_RATIO);
    }
    else if(KOIUtils.isTablet() && !isFullscreen)
    {
      videoSize[0] = screenSize[0] - KOIResourceUtils.getDimensionPixelSize(R.dimen.tablet_playlist_width);
      videoSize[1] = (int) ((double) videoSize[0] * KOIGeneralConstants.VIDEO_RATIO);
    }
    else
    {
      int screenWidth = screenSize[0];
      // Usable height excludes the status bar, so the video is fitted into what remains.
      int screenHeight = screenSize[1] - KOIResourceUtils.getStatusBarHeight();

      // TODO actionbar height
      if((double) screenWidth * KOIGeneralConstants.VIDEO_RATIO > screenHeight)
      {
        videoSize[0] = (int) ((double) screenHeight / KOIGeneralConstants.VIDEO_RATIO);
        videoSize[1] = screenHeight;
      }
      else
      {
        videoSize[0] = screenWidth;
        videoSize[1] = (int) ((double) screenWidth * KOIGeneralConstants.VIDEO_RATIO);
      }
    }
    return videoSize;
  }

  public static void keepScreenOn(Activity activity)
  {
    // Only debuggable builds keep the screen on; other builds leave the window flags unchanged.
    if(Config.DEBUGGABLE)
    {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  public static String fromBoolean(String bool)
  {
    // Exact, case-sensitive match: "true" gives "Yes", while "TRUE", "false" or null give "No".
    return TextUtils.equals(bool, "true") ? "Yes" : "No";
  }

  public static boolean isCurrentVersionBelowMinimum(String currentVersion, String minimumCompatibleVersion)
  {
    // The method returns true when currentVersion is older than minimumCompatibleVersion,
    // comparing dot-separated segments numerically, e.g. "1.2" against "1.10" compares 2 with 10
    // and returns true.
    boolean minimumHigher = true;

    String[] currentArray = currentVersion.split("\\.");
    String[] minimumArray = minimumCompatibleVersion.split("\\.");

    int min = Math.min(currentArray.length, minimumArray.length);
    for(int i = 0; i < min; i++)
    {
      // Integer.valueOf throws NumberFormatException on any non-numeric segment, such as "3-beta".
      int c = Integer.valueOf(currentArray[i]);
      int m = Integer.valueOf(minimumArray[i]);

      if(c > m)
      {
        minimumHigher = false;
        return minimumHigher;
      }
      else if(c < m)
      {
        minimumHigher = true;
        return minimumHigher;
      }
    }

    // Reached only when every shared segment is equal; then a current version at least as long
    // counts as compatible, so "1.2.1" against "1.2" gives false, but "1.2" against "1.2.0" gives
    // true.
    if(minimumHigher && currentArray.length >= minimumArray.length)
    {
      minimumHigher = false;
    }
    return minimumHigher;
  }

  public static void openGooglePlay(Context context)
  {
    String appId = context.getPackageName();
    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
    boolean marketFound = false;

    // Finds the activities that handle the market URI and launches the Play Store's own activity
    // directly, so no chooser appears.
    final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
    for(ResolveInfo otherApp : otherApps)
    {
      if(otherApp.activityInfo.applicationInfo.packageName
          .equals("com.android.vending"))
      {
        final ActivityInfo otherAppActivity = otherApp.activityInfo;
        ComponentName componentName = new ComponentName(
            otherAppActivity.applicationInfo.packageName,
            otherAppActivity.name
        );
        // NEW_TASK lets the start work from a non-Activity context.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rateIntent.setComponent(componentName);
        context.startActivity(rateIntent);
        marketFound = true;
        break;
      }
    }

    // With no Play Store handler, the same listing opens through its web URL in whatever app
    // handles it.
    if(!marketFound)
    {
      Intent webIntent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
      context.startActivity(webIntent);
    }
  }
}
