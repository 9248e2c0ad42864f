package com.sap.techmon.activities;

public interface ISystemMonitoringActivity {
	
	/**
	 * Displays the particular dialogue represented by dialogueID.
	 * @param dialogueID
	 */
	public void displayDialogue(int dialogueID);
	
	/**
	 * Called when the user confirms an alert dialogue, to close dialogs.
	 */
	public void processAlertOKDecision();
	
}
