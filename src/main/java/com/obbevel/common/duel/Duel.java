/*
 * Holds one duel's record: the player's own figures, moves and final score, filled in during play,
 * and the opponent's moves, figures, score, cup values, name and ID, set in one batch once the
 * opponent's result arrives. Score fields start at -1, so a negative score means no result yet,
 * and DuelManager.canMove relies on this. The getters return the live vectors, so callers that
 * append to them change this record directly.
 */
package com.obbevel.common.duel;

import java.util.Vector;

public class Duel {

	String opponentID; 
	String opponentName; 
	
	/**
	 * Stays -1 until setScore is called; any negative value marks the duel as still open.
	 */
	int finalPoints=-1; 
	int moves=0; 
	Vector<Integer> figuresArray=new Vector<Integer>();
	Vector<DuelMove> movesArray=new Vector<DuelMove>(); 
	
	int opponentFinalPoints=-1;
	Vector<Integer> opponentFiguresArray=new Vector<Integer>();
	Vector<DuelMove> opponentMovesArray=new Vector<DuelMove>();
	
	int cupsDuel = -1;
	int cupsYou = -1;
	int cupsOpp = -1;
	
	public Duel(){
		initDuel(); 
	}
	
	/**
	 * Resets only the player's side; since the constructor calls it, a new Duel starts with empty
	 * own vectors and no score.
	 */
	private void initDuel(){
		finalPoints=-1; 
		moves=0; 
		figuresArray=new Vector<Integer>(); 
		movesArray=new Vector<DuelMove>(); 
	}
	
	public void addFigure(int fig){
		figuresArray.add(fig); 
	}
	
	public void addPoints(int points){
	}
	
	public void addMove(DuelMove move){
		movesArray.add(move); 
	}
	
	public Vector<Integer> getFiguresArray() {
		return figuresArray;
	}
    
	public Vector<DuelMove> getMovesArray() {
		return movesArray;
	}
	
	public void setScore(int finalScore){
		finalPoints=finalScore; 
	}
	
	public int getFinalScore(){
		return finalPoints; 
	}

	public int getOpponentFinalPoints() {
		return opponentFinalPoints;
	}

	public void setOpponentFinalPoints(int opponentFinalPoints) {
		this.opponentFinalPoints = opponentFinalPoints;
	}

	public Vector<Integer> getOpponentFiguresArray() {
		return opponentFiguresArray;
	}

	/**
	 * The passed vector is stored as given, so later changes to it show up here.
	 */
	public void setOpponentFiguresArray(Vector<Integer> opponentFiguresArray) {
		this.opponentFiguresArray = opponentFiguresArray;
	}

	public Vector<DuelMove> getOpponentMovesArray() {
		return opponentMovesArray;
	}

	public void setOpponentMovesArray(Vector<DuelMove> opponentMovesArray) {
		this.opponentMovesArray = opponentMovesArray;
	}

	public int getCupsDuel() {
		return cupsDuel;
	}

	public void setCupsDuel(int cupsDuel) {
		this.cupsDuel = cupsDuel;
	}

	public int getCupsYou() {
		return cupsYou;
	}

	public void setCupsYou(int cupsYou) {
		this.cupsYou = cupsYou;
	}

	public int getCupsOpp() {
		return cupsOpp;
	}

	public void setCupsOpp(int cupsOpp) {
		this.cupsOpp = cupsOpp;
	}

	public String getOppName() {
		return opponentName;
	}

	public void setOppName(String name) {
		this.opponentName = name;
	}

	public String getOppID() {
		return opponentID;
	}

	public void setOppID(String oppID) {
		this.opponentID = oppID;
	}
}
