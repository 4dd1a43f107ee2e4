/*
 * Stand-in for the Baidu map SDK's route (the real SDK is not served by any registry):
 * its steps, from the start to the end.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	private final List<MKStep> mSteps = new ArrayList<MKStep>();

	MKRoute(List<MKStep> steps) {
		mSteps.addAll(steps);
	}

	public int getNumSteps() {
		return mSteps.size();
	}

	public MKStep getStep(int index) {
		return mSteps.get(index);
	}
}
