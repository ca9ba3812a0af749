/*
 * Holds the parameters of one duel request: START_DUEL uses the four-argument constructor, the
 * other actions add a duel ID, and DUEL_RESULT also sets score, moves and figures.
 */
package com.obbevel.common.duel.service;

import com.obbevel.common.duel.DuelMove;

import java.util.Vector;

public class RequestInfo
{
	ServiceAction action;
	String game;
	String id;
	String name;
	String duelID;
	int score;
	Vector<DuelMove> moves;
	Vector<Integer> figures;

	public RequestInfo(ServiceAction act, String game, String id, String name)
	{
		this.action = act;
		this.game	= game;
		this.id 	= id;
		this.name 	= name;
	}

	public RequestInfo(ServiceAction act, String game, String id, String name, String duelID)
	{
		this(act, game, id, name);
		this.duelID = duelID;
	}
	
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public Vector<DuelMove> getMoves() {
		return moves;
	}

	public String getMovesString() {
		String movestr = "";
		for (DuelMove duelMove : moves)
		{
			movestr += duelMove.getFigure()+"."+duelMove.getFigRotateIndex()+"."+duelMove.getPlace().getRow()+"."+duelMove.getPlace().getCol()+":";
		}
		return movestr;
	}
	
	public void setMoves(Vector<DuelMove> moves) {
		this.moves = moves;
	}

	public ServiceAction getAction()
	{
		return action;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getGame()
	{
		return game;
	}

	public String getDuelID()
	{
		return duelID;
	}

	public Vector<Integer> getFigures() {
		return figures;
	}

	public void setFigures(Vector<Integer> figures) 
	{
		this.figures = figures;
	}

	/**
	 * Every figure is followed by a comma, so [1,2,7] gives 1,2,7, and an empty vector gives an
	 * empty string.
	 */
	public String getFiguresString() 
	{
		String figstr = "";
		for (Integer fig : figures)
		{
			figstr += fig+",";
		}
		return figstr;
	}
	
}
