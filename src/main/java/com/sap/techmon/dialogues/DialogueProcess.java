/*
 * Stores a dialogue ID string and implements Runnable with an empty run method.
 */
package com.sap.techmon.dialogues;

public class DialogueProcess implements Runnable{

	private String dialogueID;
	
	public DialogueProcess(String dialogueId){
		this.dialogueID=dialogueId;
	}
	
	@Override
	public void run() {
	}

}
