/*
 * Converts between ball indexes 0 to 11 and the BALL types, tests for bonus types, and maps a type
 * to its alternate form. The two conversions differ at the edges: an unknown index becomes BALL_0,
 * while a non-ball type becomes -1.
 */
package com.obbevel.common.ui;

public class TypeUtil {


	public static Type getElemType(int elemType) {
		if (elemType == 0) {
			return Type.BALL_0;
		}
		if (elemType == 1) {
			return Type.BALL_1;
		}
		if(elemType == 2) {
			return Type.BALL_2;
		}
		if (elemType == 3) {
			return Type.BALL_3;
		}
		if(elemType == 4) {
			return Type.BALL_4;
		}
		if(elemType == 5) {
			return Type.BALL_5;
		}
		if(elemType == 6) {
			return Type.BALL_6;
		}
		if(elemType == 7) {
			return Type.BALL_7;
		}
		if(elemType == 8) {
			return Type.BALL_8;
		}
		if(elemType == 9) {
			return Type.BALL_9;
		}
		if(elemType == 10) {
			return Type.BALL_10;
		}
		if(elemType == 11) {
			return Type.BALL_11;
		}
		// Out-of-range input such as -1 or 12 falls back to BALL_0, so it cannot be told apart
		// from index 0.
		return Type.BALL_0;
	}
	
	public static int getElemIntType(Type elemType) {
		if (elemType == Type.BALL_0) {
			return 0;
		}
		if (elemType == Type.BALL_1) {
			return 1;
		}
		if(elemType == Type.BALL_2) {
			return 2;
		}
		if (elemType == Type.BALL_3) {
			return 3;
		}
		if(elemType == Type.BALL_4) {
			return 4;
		}
		if(elemType == Type.BALL_5) {
			return 5;
		}
		if(elemType == Type.BALL_6) {
			return 6;
		}
		if(elemType == Type.BALL_7) {
			return 7;
		}
		if(elemType == Type.BALL_8) {
			return 8;
		}
		if(elemType == Type.BALL_9) {
			return 9;
		}
		if(elemType == Type.BALL_10) {
			return 10;
		}
		if(elemType == Type.BALL_11) {
			return 11;
		}
		// -1 marks any non-ball type, including null, since each test uses ==.
		return -1;
	}
	

	public static boolean isBonusType(Type elemType) {
		// BONUS_4 counts as a bonus here, although getAlterType has no case for it.
		return (elemType == Type.BONUS_0) || (elemType == Type.BONUS_1)|| (elemType == Type.BONUS_2)|| (elemType == Type.BONUS_3) || (elemType == Type.BONUS_4);
	}
	
	public static Type getAlterType(Type elemType) {
		// A null elemType makes this enum switch throw a NullPointerException.
		switch (elemType) {
		case BALL_0:
			return Type.BALL_0_ALTER;
		case BALL_1:
			return Type.BALL_1_ALTER;
		case BALL_2:
			return Type.BALL_2_ALTER;
		case BALL_3:
			return Type.BALL_3_ALTER;
		case BALL_4:
			return Type.BALL_4_ALTER;
		case BALL_5:
			return Type.BALL_5_ALTER;
		case BALL_6:
			return Type.BALL_6_ALTER;
		case BALL_7:
			return Type.BALL_7_ALTER;
		case BALL_8:
			return Type.BALL_8_ALTER;
		case BALL_9:
			return Type.BALL_9_ALTER;
		case BALL_10:
			return Type.BALL_10_ALTER;
		case BALL_11:
			return Type.BALL_11_ALTER;
		case ROCK:
			return Type.ROCK_ALTER;
		case BONUS_0:
			return Type.BONUS_0_ALTER;
		case BONUS_1:
			return Type.BONUS_1_ALTER;
		case BONUS_2:
			return Type.BONUS_2_ALTER;
		case BONUS_3:
			return Type.BONUS_3_ALTER;
		}
		// Any type without a case, such as BONUS_4 or LEVEL_2, gets BALL_11_ALTER.
		return Type.BALL_11_ALTER;
	}
	
}
