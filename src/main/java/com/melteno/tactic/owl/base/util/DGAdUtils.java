/*
 * Holds process-wide Android UI state for the ad code: a weakly held context and content view,
 * plus a lazily created full-screen RelativeLayout that ads are placed into, with its measured
 * size. setContext must be called first, with an Activity, since getActivity casts it. Several
 * helpers return null when no context is set. The remaining static helpers convert org.json trees
 * into plain maps and lists, add and remove views defensively, and compare dotted version strings.
 */
package com.melteno.tactic.owl.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.common.DGAdLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdUtils {
	private static final String kPreferences = "DGAd_Preferences";
	/**
	 * Weak references let the Activity be collected; once it is, getContext and getActivity return
	 * null.
	 */
	private static WeakReference<Context> mCtx;
	private static WeakReference<View> mContentView;
	/**
	 * Strongly held, and replaced by getAdParentLayout whenever the current context changes.
	 */
	private static RelativeLayout mAdParentLayout;
	/**
	 * Null until the first layout pass of the current parent layout records its measured size.
	 */
	private static Point mAdParentSize;

	public static Context getContext() {
		if (mCtx != null)
			return mCtx.get();
		return null;
	}

	public static void setContext(Context ctx) {
		mCtx = new WeakReference<>(ctx);
	}

	public static void setContentView(View contentView) {
		mContentView = new WeakReference<>(contentView);
	}

	/**
	 * A content view set explicitly takes priority even after its reference is cleared. Only when
	 * none was ever set does this fall back to the Activity's android.R.id.content root.
	 */
	public static View getContentView() {
		if ( mContentView != null ) {
			return mContentView.get();
		} else {
			Activity activity = getActivity();
			if (activity != null)
				return activity.findViewById(android.R.id.content);
		}
		return null;
	}
	
	public static SharedPreferences getSharedPreferences() {
		return getSharedPreferences(Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharedPreferences(int mode) {
		Context ctx = getContext();
		if(ctx == null) {
			return null;
		}
		// Every caller shares the single preferences file named by kPreferences.
		return ctx.getSharedPreferences(kPreferences, mode);
	}

	public static Activity getActivity() {
		return (Activity) mCtx.get();
	}

	public static String getPackageName() {
		Context ctx = getContext();
		if (ctx != null)
			return ctx.getPackageName();
		return null;
	}

	public static Point getAdParentSize() {
		// Falls back to the display's real size until the layout has been measured
		Point size = mAdParentSize;
		if (size == null) {
			size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);
		}
		return size;
	}

	
	public static RelativeLayout getAdParentLayout() {
		Context ctx = getContext();
		// Rebuilds when there is no layout yet or the context has changed since it was built, e.g.
		// after a new Activity was set. The old layout is detached and the stale size cleared
		// first, so getAdParentSize uses the display size until the new one is measured.
		if (mAdParentLayout == null || (ctx != null && mAdParentLayout.getContext() != ctx)) {
			removeView(mAdParentLayout);
			mAdParentSize = null;
			mAdParentLayout = new RelativeLayout(getContext());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mAdParentLayout.setLayoutParams(layoutParams);

			ViewGroup parent = (ViewGroup) getContentView();
			parent.addView(mAdParentLayout);
			// The listener removes itself on the first layout pass, so size is captured once per
			// layout instance and later resizes are not tracked.
			mAdParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mAdParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int w = mAdParentLayout.getMeasuredWidth();
					int h = mAdParentLayout.getMeasuredHeight();
					mAdParentSize = new Point(w, h);
				}
			});
		}
		return mAdParentLayout;
	}

	/**
	 * Recursively turns a JSONObject into a HashMap and a JSONArray into an ArrayList in index
	 * order, so a nested tree becomes plain Java collections.
	 */
	public static Object jsonToObject(Object json) throws JSONException {
		// N.B. org.json lib uses null object instances instead of Java null references
		if(json == JSONObject.NULL) {
			return null;
		}
		else if(json instanceof JSONObject) {
			return jsonToMap((JSONObject) json);
		}
		else if(json instanceof JSONArray) {
			List<Object> list = new ArrayList<Object>();
			for(int i=0, size=((JSONArray) json).length(); i < size; ++i) {
				list.add(jsonToObject(((JSONArray) json).get(i)));
			}
			return list;
		}
		else {
			// otherwise, return the value as-is
			return json;
		}
	}

	public static Map<String, Object> jsonToMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keys = json.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			// A key whose value cannot be read is printed and left out, so the map can hold fewer
			// keys than the object.
			try {
				map.put(key, jsonToObject(json.get(key)));
			}
			catch(JSONException ex) {
				ex.printStackTrace();
			}
		}

		return map;
	}

	public static boolean addView(ViewGroup v, View child) {
		if(v == null || child == null) {
			return false;
		}
		// addView throws IllegalStateException when the child already has a parent. That case is
		// reported to the shared handler and returns false instead of propagating.
		try {
			v.addView(child);
			return true;
		}catch (IllegalStateException e){
			DGAdHandler.INSTANCE.onException(e);
			return false;
		}
	}

	public static boolean isTablet() {
		// A smallest screen width of 600 dp or more counts as a tablet.
		return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static void removeView(View view) {
		if(view != null && view.getParent() != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			} else {
				DGAdLog.e("removeView: parent is not instanceof ViewGroup!");
			}
		}
	}

	public static int getBottomMargin() {
		return 0;
	}

	public static String getAppVersion() {
		final Activity context = getActivity();

		// Locks on the Activity itself; a failed package lookup yields 1.0.0.
		synchronized (context) {
			PackageInfo pi;
			try {
				pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e) {
				return "1.0.0";
			}
			return pi.versionName;
		}
	}

	/**
	 * Compares dot-separated numeric parts left to right, treating missing parts as 0: 1.2 vs
	 * 1.2.0 gives 0, 1.10 vs 1.9 gives 1 since 10 > 9, and 2 vs 10 gives -1. A non-numeric part
	 * throws NumberFormatException. Null sorts before any string, and two nulls are equal.
	 */
	public static int compareAppVersion(String str1, String str2){
		if ( str1 != null && str2 != null ) {
			String delimiter = Pattern.quote("."); // "."
			String[] versionArray = str1.split(delimiter);
			String[] targetArray = str2.split(delimiter);

			int thisPart = 0;
			int thatPart = 0;
			int length = Math.max(versionArray.length, targetArray.length);
			for (int i = 0; i < length; i++) {
				thisPart = i < versionArray.length ? Integer.parseInt(versionArray[i]) : 0;
				thatPart = i < targetArray.length ? Integer.parseInt ( targetArray [ i ] ) : 0;
				if (thisPart < thatPart)
					return -1;
				if (thisPart > thatPart)
					return 1;
			}

			return 0;
		} else {
			if ( str1 == null && str2 == null ) {
				return 0;
			} else if ( str1 == null ) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	public static boolean bitMaskContainsFlag(final int pMask, final int pFlag) {
		// True when any bit of pFlag is set in pMask: mask 0b0110 with flag 0b0010 is true, with
		// flag 0b1001 false.
		return (pMask & pFlag) != 0;
	}
}
