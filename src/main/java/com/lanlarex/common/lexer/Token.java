package com.lanlarex.common.lexer;

/**
 * type holds a TokenType value; single-character punctuation uses its character code. STRING
 * content excludes the quotes.
 */
public class Token {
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

		// 4, 0, 1 and 3 are STRING, IDENTIFIER, PUNCTUATOR and NUMERIC; any other type prints as
		// its number.
		if (this.type == 4) {
			return "STRING ( " + this.content + " ) " + lineNo + ":" + colPos;
		}

		if (this.type == 0) {
			return "IDENTIFIER ( " + this.content + " ) " + lineNo + ":" + colPos;
		}

		if (this.type == 1) {
			return "PUNCTUATOR ( " + this.content + " ) " + lineNo + ":" + colPos;
		}

		if (this.type == 3) {
			return "NUMERIC ( " + this.content + " ) " + lineNo + ":" + colPos;
		}
		return this.type + " ( " + this.content + " ) " + lineNo + " " + colPos;
	}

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
