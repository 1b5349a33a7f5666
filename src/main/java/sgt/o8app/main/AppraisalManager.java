/*
 * AppraisalManager maps a numeric appraisal score to a display level and a text colour, using
 * thresholds held in static fields. The thresholds start at built-in defaults and are replaced by
 * configured values only when create() constructs the single instance, so the static lookups use
 * the defaults until create() has run.
 */
package sgt.o8app.main;

import android.content.Context;

import app.util.AppLogger;

public class AppraisalManager {
	private static AppraisalManager instance = null;
	
	private static int unknownThreshold = 1;
	private static int warningThreshold = 60;
	private static int numberThreshold = 70;
	
	/**
	 * Writes the shared static thresholds, so constructing a second instance would overwrite them
	 * for every caller as well.
	 */
	public AppraisalManager() {
		unknownThreshold = ConfigFacade.getInt("appraisal_unknown_value", 1);
		warningThreshold = ConfigFacade.getInt("appraisal_warnning_value", 60);
		numberThreshold = ConfigFacade.getInt("appraisal_number_value", 70);
	}
	
	public static void create() {
		if(instance == null) {
			instance = new AppraisalManager();
		} else {
			AppLogger.warn("AppraisalManager has already been created.");
		}
	}
	
	/**
	 * With the default thresholds (1, 60): 0 gives level 0, 30 gives level 1, 60 or more gives
	 * level 2; a negative score also falls through to level 2.
	 */
	public static int getAppraisalLevel(int appraisal) {
		if(appraisal >= 0 && appraisal < unknownThreshold) {
			return 0;
		} else if(appraisal >= unknownThreshold && appraisal < warningThreshold) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * With the default threshold of 70, a score of 69 gets the body colour and 70 gets the
	 * highlight colour.
	 */
	public static int getAppraisalColor(Context context, int appraisal) {
		if(appraisal < numberThreshold) {
			return context.getResources().getColor(R.color.body_text_3);
		} else {
			return context.getResources().getColor(R.color.highlight_text_3);
		}
	}
	
}
