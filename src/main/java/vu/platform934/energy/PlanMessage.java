package vu.platform934.energy;

import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.emulation.Message;

/**
 * A plan message carries:
 * 1. The plans that this node can agree to
 * 2. The current plan
 * 3. The max amount of energy that the node can use with its current plan
 * 4. The default or unplanned energy request
 */
public class PlanMessage extends Message implements Serializable {

	private static final long serialVersionUID = 1727089654619301567L;
	/**
	 * The list and sequences are stored as passed, so later changes made by the sender show
	 * through.
	 */
	ArrayList<PowerSequence> possiblePlans;
	PowerSequence currentPlan;	
	double maxEnergyUse;
	int currentTime;
	PowerSequence unplanned;

	/**
	 *
	 * @param possiblePlans new possible plans
	 * @param currentPlan the plan this node can currently agree to
	 * @param maxEnergyUse the max amount of energy this node can use given the current plan
	 * @param unplanned the default, unplanned plan for this time
	 * @param time time index of this plan
	 */
	public PlanMessage(ArrayList<PowerSequence> possiblePlans, PowerSequence currentPlan, double maxEnergyUse, PowerSequence unplanned, int time) {
		super(null, null, false);
		this.possiblePlans = possiblePlans;
		this.currentPlan = currentPlan;
		this.maxEnergyUse = maxEnergyUse;
		this.unplanned = unplanned;
		// This is the time index of this plan.
		currentTime = time;
	}



}
