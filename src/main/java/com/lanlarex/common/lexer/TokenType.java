/*
 * Integer codes stored in Token.type. Codes 0 to 16 name classified or multi-character tokens.
 * Codes from 32 up equal the codes of single characters, because Lexer uses the character itself
 * as the type of a one-character token.
 */
package com.lanlarex.common.lexer;

public class TokenType { 
	/**
	 * The value 2 is not assigned in this group.
	 */
	public static final int IDENTIFIER=0;
	public static final int PUNCTUATOR=1;
	public static final int NUMERIC=3;
	public static final int STRING=4;
	public static final int INCREMENT=5;
	public static final int PLUSEQUALS=6;
	public static final int DECREMENT=7;
	public static final int MINUSEQUALS=8;
	public static final int LOGICALOR=9;
	public static final int LOGICALAND=10;
	public static final int DOUBLEEQUALS=11;
	public static final int NOTEQUALS=12;
	public static final int GREATERTHANEQUALS=13;
	public static final int LESSTHANEQUALS=14;
	public static final int HEXCHAR=15;
	public static final int LITERAL=16;   // true , false

	/**
	 * Each value here is the code of the character it names, for example LPAREN 40 for '(' and NOT
	 * 33 for '!', so Lexer's single-character tokens compare equal to them.
	 */
	public static final int SPACE=32;
	public static final int NOT=33;
	public static final int BACKSLASH=92;
	public static final int LPAREN=40;
	public static final int RPAREN=41;
	public static final int LBRACKET=91;
	public static final int RBRACKET=93;
	public static final int LBRACE=123;
	public static final int RBRACE=125;
	public static final int PERIOD=46;
	public static final int QUOTE=34;
	public static final int COMMA=44;
	public static final int EXPONENT=94;
	public static final int ADDITION=43;
	public static final int SUBTRACTION=45;
	public static final int MULTIPLICATION=42;
	public static final int DIVISION=47;
	public static final int MODULUS=37;
	public static final int ASSIGNMENT=61;
	public static final int DOLLAR=36;
	public static final int SEMICOLON=59;
	public static final int QUESTIONMARK=63;
	public static final int COLON=58;
	public static final int LESSTHAN=60;
	public static final int GREATERTHAN=62;
	public static final int PIPE=124;
	public static final int AMPERSAND=38;
}
