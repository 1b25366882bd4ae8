/*
 * Turns a source string into Tokens in one left-to-right pass. Each character picks a handler:
 * quoted strings, \x hex pairs, one- and two-character operators, // comments, whitespace, or a
 * shared scanner for numbers and words. Single-character tokens take the character's own code as
 * their type, which matches the TokenType constants. Line and column counters advance during the
 * scan and are copied onto each token. Any failure is logged and reported as -1, and tokens
 * already added stay in the caller's queue.
 */
package com.lanlarex.common.lexer;

import com.lanlarex.common.datastructures.Queue;
import com.lanlarex.common.debug.DEBUG;
import com.lanlarex.common.logging.AppLog;

public class Lexer {

	/**
	 * Called with i just past an opening quote, it returns the raw text up to the next unescaped
	 * quote with backslashes kept, or null if the string never closes.
	 */
	private static String getString(String json, int i) {
		for (int j = i; j < json.length(); j++) {
			char ch = json.charAt(j);
			// Skipping the character after a backslash is what stops an escaped quote from ending
			// the string.
			if (ch == '\\')
				j++;// escaped
			if (ch == '"')
				return json.substring(i, j);
		}
		return null;// error exit
	}

	/**
	 * Digits count as letters here, so a word may contain them; the word scanner accepts the
	 * underscore separately.
	 */
	private static boolean isLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
	}

	/**
	 * '.' counts as a digit so that decimals scan as one number; the number of dots is not
	 * checked.
	 */
	private static boolean isDigit(char c) {
		return (c >= '0' && c <= '9') || c == '.';
	}

	private static boolean isWhitespace(char c) {
		return c <= ' '; // checks for: space, tab, new line, carriage return
	}

	/**
	 * Returns up to the first unparsed character in the string buffer
	 *
	 * @param str
	 * @param result - result must be initialized
	 * @return -1 if exception occurred, first unparsed character index in string otherwise
	 */
	public static int parse(Queue<Token> result, String str) throws Exception {
		if (DEBUG.ON) {
			AppLog.info("Lexer.parse(): " + str);
		}

		int linePos = 1;
		int colPos = 1;

		try {
			int last = -1, i = 0;

			for (int n = str.length(); i < n;) {
				char c = str.charAt(i);

				// last holds the index where the previous pass began, so an unchanged i means no
				// rule took the character. This happens when the word scanner meets something
				// other than a letter, digit, '_' or '.'; the throw here makes the method return
				// -1.
				if (i == last) {
					throw new Exception(
						"Parser encountered unknown character " + c + " @ " + (i + 1));
				}

				last = i;
				switch (c) {
					case '"':
						String s = getString(str, i + 1);
						result.enqueue(new Token(TokenType.STRING, s, linePos, colPos));
						// The +2 covers both quotes. For an unclosed string s is null, so this
						// throws and the catch turns it into -1.
						i += s.length() + 2;
						colPos += s.length() + 2;
						continue;
					case '\\':
						if (i + 3 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == 'x') {
								String hexChar = String.format("%c%c",
									str.charAt(i + 2), str.charAt(i + 3));
								result.enqueue(
									new Token(
										TokenType.HEXCHAR, hexChar, linePos, colPos));
								i += 4;
								continue;
							}
						}
						// otherwise a plain backslash token
					case '{':
					case '}':
					case '(':
					case ')':
					case '[':
					case ']':
					case '^':
					case '?':
					case ':':
					case '%':
					case '$':
					case '*':
					case ',':
					case ';':
						// Single-character tokens use the character itself as the type, so '('
						// gets 40, which is TokenType.LPAREN. A lone backslash reaches here by
						// fall-through and gets 92.
						result.enqueue(new Token(c, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					// Each two-character operator looks one character ahead and falls back to a
					// single-character token when the pair does not match or the string ends.
					case '|':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '|') {
								result.enqueue(
									new Token(
										TokenType.LOGICALOR, "||", linePos, colPos));
								i += 2;
								continue;
							}
						}
						result.enqueue(new Token(c, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					case '&':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '&') {
								result.enqueue(
									new Token(
										TokenType.LOGICALAND, "&&", linePos, colPos));
								i += 2;
								continue;
							}
						}
						result.enqueue(new Token(c, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					case '!':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '=') {
								result.enqueue(
									new Token(
										TokenType.NOTEQUALS, "!=", linePos, colPos));
								i += 2;
								continue;
							}
						}
						result.enqueue(
							new Token(TokenType.NOT, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					case '=':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '=') {
								result.enqueue(
									new Token(
										TokenType.DOUBLEEQUALS, "==",
										linePos, colPos));
								i += 2;
								continue;
							}
						}
						result.enqueue(new Token(c, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					case '<':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '=') {
								result.enqueue(
									new Token(
										TokenType.LESSTHANEQUALS, "<=",
										linePos, colPos));
								i += 2;
								continue;
							}
						}
						result.enqueue(
							new Token(
								TokenType.LESSTHAN, String.valueOf(c),
								linePos, colPos));
						i++;
						continue;
					case '>':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '=') {
								result.enqueue(
									new Token(
										TokenType.GREATERTHANEQUALS, ">=",
										linePos, colPos));
								i += 2;
								continue;
							}
						}
						result.enqueue(
							new Token(
								TokenType.GREATERTHAN, String.valueOf(c),
								linePos, colPos));
						i++;
						continue;
					case '+':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '+') {
								result.enqueue(
									new Token(
										TokenType.INCREMENT, "++", linePos, colPos));
								i += 2;
								continue;
							}
							if (nextChar == '=') {
								result.enqueue(
									new Token(
										TokenType.PLUSEQUALS, "+=", linePos, colPos));
								i += 2;
								continue;
							}
						}
						result.enqueue(new Token(c, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					case '-':
						if (i + 1 < n) {
							char nextChar = str.charAt(i + 1);
							if (nextChar == '-') {
								result.enqueue(
									new Token(
										TokenType.DECREMENT, "--", linePos, colPos));
								i += 2;
								continue;
							}
							if (nextChar == '=') {
								result.enqueue(
									new Token(
										TokenType.MINUSEQUALS, "-=", linePos, colPos));
								i += 2;
								continue;
							}
							// A '-' followed by a digit or '.' becomes a signed number whose text
							// keeps the minus sign.
							if (isDigit(nextChar)) {
								int startPos = i;
								int charPos = i + 1;
								boolean isNumeric = true;

								while (isNumeric && charPos < n) {
									c = str.charAt(charPos++);
									isNumeric &= isDigit(c);
								}

								// If the loop reaches n without meeting a non-numeric character,
								// charPos is one short of the offset the substring below expects,
								// so it is bumped to keep the last digit.
								if (isNumeric && charPos == n) {
									// we fall off the end
									charPos++;
								}

								// Example: in "-12+" charPos stops at 4 after reading '+', giving
								// "-12" and i = 3; with "-12" at the end of the string charPos
								// goes to 3 and then 4, giving the same text.
								String numeric = str.substring(startPos, charPos - 1);
								i = charPos - 1;

								result.enqueue(
									new Token(
										TokenType.NUMERIC, numeric, linePos, colPos));
								colPos += numeric.length();
								continue;
							}
						}
						result.enqueue(new Token(c, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					case '.':
						// At the end of the string nextChar is set to a space, so a final '.'
						// becomes a period token.
						char nextChar = i + 1 < n ? str.charAt(i + 1) : ' ';

						// When a digit follows, the switch is left and the word scanner below
						// reads the token; because isDigit accepts '.', input like .5 comes out as
						// one NUMERIC token.
						if (!isDigit(nextChar)) {
							result.enqueue(
								new Token(c, String.valueOf(c), linePos, colPos));
							i++;
							continue;
						}
						// else handled as a number below
						break;
					case '/':
						// Line comments skip up to the newline without consuming it, so the
						// whitespace branch still counts the line.
						if ((i + 1) < n && str.charAt(i + 1) == '/') {
							i += 2; // skip '//'
							while (i < n && (c = str.charAt(i)) != '\n') {
								i++; // skip this char
							}
							continue;
						}
						result.enqueue(new Token(c, String.valueOf(c), linePos, colPos));
						i++;
						continue;
					default:
					//implicit break
				}

				if (isWhitespace(c)) {
					// add to colPos (or linePos / reset colPos if newline)
					if (c == '\n') {
						linePos++;
						colPos = 0;
					}
					colPos++;
					i++;
					continue;
				}

				// make a word, which means,
				//
				// I will consume a bunch of numbers regardless above
				// until a character that is not legal in a word
				//
				// THEN I'll make a word when I quit getting numbers
				int startPos = i;
				// The scanner tracks two cases at once: isNumeric while every character passes
				// isDigit, and isWord while every character is a letter, digit or '_'.
				int charPos = startPos;
				boolean isNumeric = true;
				boolean isWord = true;
				boolean digit;
				boolean letter;

				while ((isNumeric || isWord) && charPos < n) {
					c = str.charAt(charPos++);
					// Example: "12ab" keeps both flags through the digits, loses isNumeric at 'a'
					// and ends as an IDENTIFIER; "1.5x" loses isWord at '.', stops at 'x' and
					// yields NUMERIC "1.5".
					digit = isNumeric && isDigit(c);
					letter = isWord & isLetter(c);

					// The character that fits neither flag is left for the next pass; if it was
					// the first one, the word is empty and i does not move, which trips the check
					// at the top of the loop.
					if (!digit && !letter && c != '_') {
						charPos--; // current char does not belong to word(test) or numeric
						break;
					}

					isNumeric &= digit;
					isWord &= letter || c == '_';
				}

				String word = str.substring(startPos, charPos);
				i = charPos;

				if (isNumeric) {
					result.enqueue(new Token(TokenType.NUMERIC, word, linePos, colPos));
				}
				else if (word.equals("true") || word.equals("false")) {
					// Only the exact lowercase words true and false become LITERAL tokens; every
					// other word becomes an IDENTIFIER.
					result.add(new Token(TokenType.LITERAL, word, linePos, colPos));
				}
				else {
					result.add(new Token(TokenType.IDENTIFIER, word, linePos, colPos));
				}
				colPos += word.length();
			}

			return i;

		}
		catch (Exception e) {
			// Every failure ends here: it is logged with the current line number and reported as
			// -1.
			AppLog.error("Error on line " + linePos, e);
			return -1;
		}
	}
}
