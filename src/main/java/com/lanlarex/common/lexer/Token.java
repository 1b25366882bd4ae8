/*
 * Holds one lexer token: a type code, its text, and the line and column recorded for it. toString
 * names four of the types and prints any other type as its number.
 */
package com.lanlarex.common.lexer;

public class Token {
	/**
	 * Only the type is final; content and position can still be changed after construction.
	 */
	public final int type;
	public String content;
	public int lineNo;
	public int colPos;

	public Token(int t, String c, int ln, int p) {
		this.type = t;
		this.content = c;
		this.lineNo = ln;
		this.colPos = p;
	}

	@Override
	public String toString() {

		if (this.type == TokenType.STRING) {
			return "STRING ( " + this.content + " ) " + lineNo + ":" + colPos;
		}

		if (this.type == TokenType.IDENTIFIER) {
			return "IDENTIFIER ( " + this.content + " ) " + lineNo + ":" + colPos;
		}

		if (this.type == TokenType.PUNCTUATOR) {
			return "PUNCTUATOR ( " + this.content + " ) " + lineNo + ":" + colPos;
		}

		if (this.type == TokenType.NUMERIC) {
			return "NUMERIC ( " + this.content + " ) " + lineNo + ":" + colPos;
		}
		// Any other type prints as its number.
		return this.type + " ( " + this.content + " ) " + lineNo + " " + colPos;
	}

	/**
	 * An exact, case-sensitive comparison of the token text.
	 */
	public boolean checkContent(String chk) {
		if (this.content.equals(chk)) {
			return true;
		}
		return false;
	}

	public boolean checkType(int chk) {
		return chk == this.type;
	}
}
