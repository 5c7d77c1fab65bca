/*
 * Records activities as they are created so that clear() can finish them from the newest down.
 * Once a finishing activity is destroyed out of order, tracking stops for good.
 */
package cn.privevex.dao;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

	private Stack<Activity> mActivityStack = new Stack<Activity>();
	
	private boolean mIsValid = true;
	
	public void onActivityCreate(Activity activity) {
		if (mIsValid) {
			mActivityStack.push(activity);
		}
	}
	
	public void onActivityDestory(Activity activity) {
		if (mIsValid && activity.isFinishing()) {
			if (!mActivityStack.isEmpty() && mActivityStack.peek().equals(activity)) {
				mActivityStack.pop();
			} else {
				// When an activity finishes out of order, the stack no longer matches the live
				// activities, so recording is switched off.
				mIsValid = false;
				mActivityStack = null;
			}
		}
	}
	
	public void clear() {
		while (!mActivityStack.isEmpty()) {
			mActivityStack.peek().finish();
			mActivityStack.pop();
		}
	}
}
