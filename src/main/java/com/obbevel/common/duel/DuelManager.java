/*
 * Tracks the current duel's lifecycle. startDuel opens a fresh Duel in STATUS_STARTED,
 * finalizeDuel records the player's score and moves to STATUS_RESULT, and setOpponentResult fills
 * the opponent side and moves to STATUS_READY. Each transition writes the status and duel ID to
 * saves through saveState. populate rebuilds a manager after a restart only when the saved status
 * is STATUS_RESULT, and it restores just the ID and the last score.
 */
package com.obbevel.common.duel;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.util.Point;

import java.util.Vector;

public class DuelManager {
	public static final int DUEL_MAX_MOVES = 50;

	public static int STATUS_READY = 1;
	public static int STATUS_RESULT = 2;

	public static int STATUS_STARTED = 0;
	
	Duel duel = new Duel();
	int status=STATUS_STARTED;
	SavesHandler saves = null;
	String duelID = null; 
	
	public DuelManager(SavesHandler savesHandler, String id) {
		saves = savesHandler; 
		
		// Going through startDuel means construction itself writes STATUS_STARTED and the ID to
		// saves.
		startDuel(id);
	}
	
	public void startDuel(String id){
		duelID = id; 
		duel= new Duel(); 
		status=STATUS_STARTED; 
		saveState(); 
	}
	
	public void registerFigure(int figure){
		duel.addFigure(figure); 
	}
	
	public void registerMove(int figure, int figRotateIndex, Point place){
		duel.addMove(new DuelMove(figure, figRotateIndex, place)); 
	}
	
	public Vector<DuelMove> getMoves(){
		return duel.getMovesArray(); 
	}
	
	public Vector<Integer> getFigures(){
		return duel.getFiguresArray(); 
	}
	
	public void finalizeDuel(int points){
		duel.setScore(points); 
		status=STATUS_RESULT; 
		saveState(); 
	}
	
	public void setOpponentResult(Vector<DuelMove> moves, Vector<Integer> figs, int oppPoints, 
			int cups, int cupsYou, int cupsOpp, String oppName, String oppID){
		duel.setOpponentMovesArray(moves); 
		duel.setOpponentFiguresArray(figs); 
		duel.setOpponentFinalPoints(oppPoints); 
		duel.setCupsDuel(cups); 
		duel.setCupsYou(cupsYou); 
		duel.setCupsOpp(cupsOpp); 
		duel.setOppName(oppName); 
		duel.setOppID(oppID); 
		status=STATUS_READY; 
		saveState(); 
	}
	
	public int getFinalScore(){
		return duel.getFinalScore(); 
	}
	
	public boolean canMove(){
		// A move is allowed while fewer than 50 are recorded and no score is set; finalizeDuel
		// with a score of 0 or more closes the duel.
		return (duel.getMovesArray().size()<DUEL_MAX_MOVES)&&(duel.getFinalScore()<0); 
	}
	
	/**
	 * registerMove does not consult canMove, so the result drops below zero if more than 50 moves
	 * are registered.
	 */
	public int getMovesLeft(){
		return DUEL_MAX_MOVES-duel.getMovesArray().size(); 
	}
	
	public boolean isOpponentResultReady(){
		return status==STATUS_READY; 
	}
	
	public boolean isOpponentToLoad(){
		return status==STATUS_RESULT; 
	}
	
	public Duel getDuel(){
		return duel; 
	}

	public String getDuelID() {
		return duelID;
	}

	public void setDuelID(String duelID) {
		this.duelID = duelID;
	}
	
	public void saveState(){
		saves.setIntParam("DUEL_STATE", status);  
		saves.setStringParam("DUEL_ID", duelID);
		
		// The score is persisted only in the result state, which is also the only state populate
		// restores.
		if(status==STATUS_RESULT)
			saves.setIntParam("DUEL_LAST_SCORE",duel.getFinalScore());  
	}
	
	public static DuelManager populate(SavesHandler saves){
		int savedStatus=saves.getIntParam("DUEL_STATE", -1); 
		if(savedStatus==STATUS_RESULT){
			// The constructor briefly saves STATUS_STARTED before the status and score are put
			// back and saved again below; a missing saved score restores as 0.
			DuelManager dm=new DuelManager(saves, saves.getStringParam("DUEL_ID", null)); 
			dm.getDuel().setScore(saves.getIntParam("DUEL_LAST_SCORE", 0)); 
			dm.status=STATUS_RESULT; 
			dm.saveState(); 
			
			return dm; 
		}
		return null; 
	}
	
	
}
