/*
 * Stand-in for the Baidu map SDK's route (the real SDK is not served by any registry):
 * its steps, from the start to the end, and its length in metres.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	private final List<MKStep> mSteps = new ArrayList<MKStep>();
	private final int mDistance;

	MKRoute(List<MKStep> steps, int distance) {
		mSteps.addAll(steps);
		mDistance = distance;
	}

	public int getNumSteps() {
		return mSteps.size();
	}

	public MKStep getStep(int index) {
		return mSteps.get(index);
	}

	public int getDistance() {
		return mDistance;
	}
}
